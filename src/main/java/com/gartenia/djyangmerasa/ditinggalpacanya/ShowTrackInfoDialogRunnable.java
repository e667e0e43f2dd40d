/*
 * Swaps progress dialog 3 for track-info dialog 2 for one item without any lookup, filling in only
 * the item's title and url and blanking artist, album, genre and description.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class ShowTrackInfoDialogRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem audioItem;

    ShowTrackInfoDialogRunnable(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.audioItem = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.cancelTrackInfoRequest();
        this.owner.refreshState();
        this.owner.infoTitle = this.audioItem.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.audioItem.url;
        this.owner.updateTrackInfo();
        this.owner.trackInfoLoaded = true;
        this.owner.showDialog(2);
    }
}
