/*
 * Hands a finished download of the captured item to the activity's handleDownloadResult and, on
 * some errors, stores the failing uri in the activity.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class AudioplayerActivity$16 implements Downloader.ResultListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final DownloadResult result) {
        this.activity.handleDownloadResult(this.item, result);
    }

    @Override
    public final void onError(final String uri, final int errorCode) {
        // Only the no-connection and failed codes record the uri; any other error code leaves
        // failedUri unchanged.
        if (errorCode == Downloader.ERROR_NO_CONNECTION || errorCode == Downloader.ERROR_FAILED)
            this.activity.failedUri = uri;
    }
}
