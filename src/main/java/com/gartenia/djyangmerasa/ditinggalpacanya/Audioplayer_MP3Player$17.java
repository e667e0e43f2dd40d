package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fills the track info fields from the metadata result and shows dialog 2, after removing dialog
 * 3.
 */
final class Audioplayer_MP3Player$17
        implements TrackInfoCallback
{
    final Audioplayer_MP3Player this$0;
    final AudioItem val$item;

    Audioplayer_MP3Player$17(Audioplayer_MP3Player player, AudioItem item)
    {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        Audioplayer_MP3Player.access$5300(this.this$0);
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
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_MP3Player.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        Audioplayer_MP3Player.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
