/*
 * Fills the activity's info fields for one item once its track info arrives, then shows the info
 * dialog. Title, url and description come from the item, and artist, album, genre and year come
 * from trackInfo. Dialog 3 is removed and the request cancelled before updateTrackInfo,
 * trackInfoLoaded, refreshState and dialog 2 follow.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);

        this.activity.cancelTrackInfoRequest();
        this.activity.infoTitle = this.item.title;

        // A null trackInfo blanks the four fields instead of keeping values left from an earlier
        // item.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoYear = "";
        }

        // The comment is left blank even when trackInfo is present.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.infoDescription = this.item.description;

        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.refreshState();
        this.activity.showDialog(2);
    }
}
