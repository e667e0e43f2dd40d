/*
 * Runs the same steps as the null-trackInfo path of the track-info callback, except that
 * refreshState is called before the info fields are set and before trackInfoLoaded becomes true.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fallback that shows the info dialog with only the title, url and description, with the other
 * fields blank.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.refreshState();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        // The flag is set after updateTrackInfo and just before dialog 2 opens.
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
