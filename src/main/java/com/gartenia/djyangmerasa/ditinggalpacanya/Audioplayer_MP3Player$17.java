/*
 * Applies a track-info lookup for one audio item to the activity: it removes dialog 3, cancels the
 * pending request, fills the info fields and shows dialog 2. Title and url come from the item,
 * artist, album and genre from the TrackInfo (empty when it is null), and the comment is always
 * cleared.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_MP3Player$17
        implements TrackInfoCallback
{
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_MP3Player$17(AudioplayerActivity player, AudioItem item)
    {
        this.activity = player;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.infoTitle = this.audioItem.title;
        if (trackInfo != null)
        {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else
        {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        this.activity.updateTrackInfo();
        // Set after updateTrackInfo and before refreshState, so refreshState runs with the flag
        // already true.
        this.activity.trackInfoLoaded = true;
        this.activity.refreshState();
        this.activity.showDialog(2);
    }
}
