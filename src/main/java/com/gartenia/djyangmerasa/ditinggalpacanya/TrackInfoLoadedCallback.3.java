package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fills the track info dialog from loaded metadata, with empty fields when nothing was found.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
  final AudioActivity activity;

  final AudioItem item;

  TrackInfoLoadedCallback(AudioActivity activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 is shown.
    this.activity.removeDialog(3);
    AudioActivity.resetTrackInfo(this.activity);
    this.activity.trackTitle = this.item.title;
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
    } else {
      // Null metadata still opens the dialog, showing only the title and path.
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }
    this.activity.trackNotes = "";
    this.activity.trackPath = this.item.path;
    AudioActivity.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    // Prepared after the fields are set so the dialog shows these values.
    AudioActivity.prepareTrackInfoDialog(this.activity);
    this.activity.showDialog(2);
  }
}
