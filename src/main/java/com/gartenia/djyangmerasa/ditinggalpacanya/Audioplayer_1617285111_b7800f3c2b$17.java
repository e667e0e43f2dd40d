/*
 * Callback that turns a track-info result into the activity's info fields and shows dialog 2 in
 * place of dialog 3, after cancelling the pending request. A null result leaves artist, album and
 * year blank. Title and URL always come from the captured AudioItem, and the comment is always
 * cleared.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_b7800f3c2b$17 implements TrackInfoCallback
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    Audioplayer_1617285111_b7800f3c2b$17 (final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.refreshState();
        this.activity.showDialog(2);
    }
}
