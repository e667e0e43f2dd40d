package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Forwards download results to the activity and records the message for error codes.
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
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other code is ignored.
        if ((code == -3) || (code == -1))
          this.activity.failedUri = message;
    }
}
