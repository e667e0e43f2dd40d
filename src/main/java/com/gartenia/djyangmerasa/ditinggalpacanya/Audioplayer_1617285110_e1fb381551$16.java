package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Receives the download result for one item and forwards it to the outer class.
 */
final class Audioplayer_1617285110_e1fb381551$16 implements Downloader.ResultListener {
	final AudioplayerActivity outer;
	final AudioItem item;
	Audioplayer_1617285110_e1fb381551$16(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	@Override
	public final void onResult(DownloadResult result) {
		outer.handleDownloadResult(item, result);
	}

	@Override
	public final void onError(String uri, int status) {
		// Only statuses -3 and -1 record the uri on the outer object; other failures are
		// ignored here.
		if (status == Downloader.ERROR_NO_CONNECTION
		|| status == Downloader.ERROR_FAILED) {
    		outer.failedUri = uri;
		}
	}
}
