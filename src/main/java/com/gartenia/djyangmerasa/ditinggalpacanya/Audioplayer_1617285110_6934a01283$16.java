package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$16 implements Downloader.ResultListener {


 Audioplayer_1617285110_6934a01283$16(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	// Downloader.ResultListener methods

	@Override
	public final void onResult(DownloadResult result) {
		player.handleDownloadResult(item, result);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		// Only error codes -3 and -1 store the uri; any other code is dropped without effect.
		if (errorCode == Downloader.ERROR_NO_CONNECTION || errorCode == Downloader.ERROR_FAILED) {
			player.failedUri = uri;
		}
	}

 final AudioplayerActivity player;
 final AudioItem item;
}
