package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fills the track info fields from the metadata result and shows dialog 2, after removing dialog
 * 3.
 */
final class Audioplayer_MP3Player$17
        implements TrackInfoCallback
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_MP3Player$17(AudioplayerActivity player, AudioItem item)
    {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        this.this$0.cancelTrackInfoRequest();
        // The title always comes from the item, never from the looked-up metadata.
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null)
        {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else
        {
            // With no metadata, empty strings replace the previous track's values so they are not
            // shown again.
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoLoaded = true;
        this.this$0.refreshState();
        this.this$0.showDialog(2);
    }
}
