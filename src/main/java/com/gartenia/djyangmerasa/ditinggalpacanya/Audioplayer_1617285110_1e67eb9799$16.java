package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Download listener for one item; results are passed to the activity, and error codes -3 and -1
 * both record the file name as duplicateFilename.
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
	public void onError(String filename, int errorCode) {
		// Other error codes are ignored.
		switch (errorCode) {
		case -3: {
			outer.failedUri = filename;
			break;
		}

		case -1: {
			outer.failedUri = filename;
			break;
		}
		}
	}
}
