/*
 * Handles a track-info lookup for one item by closing progress dialog 3, filling the activity's
 * info fields and opening dialog 2. A null TrackInfo still opens the dialog, with artist, album
 * and genre blank. The description is cleared each time, and the title and url come from the item
 * rather than from the lookup.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem audioItem;

    TrackInfoLoadedCallback(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.audioItem = item;
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.cancelTrackInfoRequest();
        this.owner.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.audioItem.url;
        this.owner.updateTrackInfo();
        this.owner.trackInfoLoaded = true;
        this.owner.refreshState();
        this.owner.showDialog(2);
    }
}
