package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$18 implements Runnable {


 Audioplayer_1617285110_6934a01283$18(Audioplayer_1617285110_6934a01283 player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	@Override
	public final void run() {
		// Like the callback path but with no metadata: only the item's title and description are
		// filled in.
		player.removeDialog(3);
		Audioplayer_1617285110_6934a01283.access$5300(player);
		Audioplayer_1617285110_6934a01283.access$5500(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		Audioplayer_1617285110_6934a01283.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

 final Audioplayer_1617285110_6934a01283 player;
 final AudioItem item;
}
