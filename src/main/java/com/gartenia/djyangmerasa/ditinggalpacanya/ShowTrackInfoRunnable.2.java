package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Shows the track info dialog with only title and path, without any metadata.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioActivity activity;

    final AudioItem item;

    ShowTrackInfoRunnable(AudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioActivity.resetTrackInfo(this.activity);
        // Prepared before the fields are set, unlike the callback path which sets the fields
        // first.
        AudioActivity.prepareTrackInfoDialog(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackNotes = "";
        this.activity.trackPath = this.item.path;
        AudioActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
