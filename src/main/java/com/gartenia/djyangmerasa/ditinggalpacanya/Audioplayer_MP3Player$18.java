package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Same display as Audioplayer_MP3Player$17 but with no metadata at all, so only title and path are
 * filled. The access$5500 call comes before the fields are set here, not after.
 */
final class Audioplayer_MP3Player$18
        implements Runnable
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_MP3Player$18(AudioplayerActivity player, AudioItem item)
    {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        this.this$0.cancelTrackInfoRequest();
        this.this$0.refreshState();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoLoaded = true;
        this.this$0.showDialog(2);
    }
}
