package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Download listener for one item; results are passed to the activity, and error codes -3 and -1
 * both record the uri as failedUri.
 */
final class Audioplayer_1617285110_1e67eb9799$16 implements Downloader.ResultListener {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1617285110_1e67eb9799$16(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onResult(DownloadResult result) {
		outer.handleDownloadResult(item, result);
	}

	@Override
	public void onError(String uri, int errorCode) {
		// Other error codes are ignored.
		switch (errorCode) {
		case Downloader.ERROR_NO_CONNECTION: {
			outer.failedUri = uri;
			break;
		}

		case Downloader.ERROR_FAILED: {
			outer.failedUri = uri;
			break;
		}
		}
	}
}
