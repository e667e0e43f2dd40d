/*
 * Runnable that ends a track-info request without a result: it closes dialog 3, cancels the
 * request, and shows dialog 2 with only the item's title and description filled in.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$18 implements Runnable {


 Audioplayer_1617285110_6934a01283$18(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	@Override
	public final void run() {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		// Unlike the callback, this refreshes the state before the info fields and the loaded flag
		// are set.
		player.refreshState();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		player.updateTrackInfo();
		player.trackInfoLoaded = true;
		player.showDialog(2);
	}

 final AudioplayerActivity player;
 final AudioItem item;
}
