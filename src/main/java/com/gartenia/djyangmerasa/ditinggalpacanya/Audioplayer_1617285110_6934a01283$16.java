package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$16 implements Downloader.PlaybackListener {


 Audioplayer_1617285110_6934a01283$16(Audioplayer_1617285110_6934a01283 player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	// PlaybackListener method

	@Override
	public final void onResult(DownloadResult result) {
		Audioplayer_1617285110_6934a01283.access$3300(player, item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 store the message; any other code is dropped without effect.
		if (errorCode == -3 || errorCode == -1) {
			player.downloadError = message;
		}
	}

 final Audioplayer_1617285110_6934a01283 player;
 final AudioItem item;
}
