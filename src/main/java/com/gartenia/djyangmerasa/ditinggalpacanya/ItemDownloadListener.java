package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Forwards download results to the activity and records the uri for two error codes.
 */
final class ItemDownloadListener implements Downloader.ResultListener {
    final AudioplayerActivity activity;

    final AudioItem item;

    ItemDownloadListener(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
      this.activity.handleDownloadResult(this.item, result);
    }

    @Override
    public final void onError(String uri, int code) {
        // Only codes -3 and -1 store the uri; any other code is ignored.
        if ((code == Downloader.ERROR_NO_CONNECTION) || (code == Downloader.ERROR_FAILED))
          this.activity.failedUri = uri;
    }
}
