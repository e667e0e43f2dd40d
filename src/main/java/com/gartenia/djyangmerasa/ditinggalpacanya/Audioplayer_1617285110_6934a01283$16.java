package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$16 implements Downloader.ResultListener {


 Audioplayer_1617285110_6934a01283$16(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	// PlaybackListener method

	@Override
	public final void onResult(DownloadResult result) {
		player.handleDownloadResult(item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 store the message; any other code is dropped without effect.
		if (errorCode == -3 || errorCode == -1) {
			player.failedUri = message;
		}
	}

 final AudioplayerActivity player;
 final AudioItem item;
}
