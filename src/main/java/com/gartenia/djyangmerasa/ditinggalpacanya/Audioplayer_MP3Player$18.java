package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Same display as Audioplayer_MP3Player$17 but with no metadata at all, so only title and path are
 * filled. The refreshState call comes before the fields are set here, not after.
 */
final class Audioplayer_MP3Player$18
        implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_MP3Player$18(AudioplayerActivity player, AudioItem item)
    {
        this.activity = player;
        this.audioItem = item;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.refreshState();
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
