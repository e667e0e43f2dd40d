/*
 * Passes the outcome of one item's download back to its activity: a result goes to
 * handleDownloadResult with that item, and the listed errors store the uri in the activity's
 * failedUri.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class DownloadResultListener implements Downloader.ResultListener {
    final AudioplayerActivity owner;
    final AudioItem audioItem;

    DownloadResultListener(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.audioItem = item;
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener
    public final void onResult(DownloadResult result) {
        // The item captured at construction tells the activity which track the result belongs to.
        this.owner.handleDownloadResult(this.audioItem, result);
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener
    public final void onError(String uri, int resultCode) {
        // Only result codes -3 and -1 record the uri; other errors are dropped here.
        if (resultCode == Downloader.ERROR_NO_CONNECTION || resultCode == Downloader.ERROR_FAILED) {
            this.owner.failedUri = uri;
        }
    }
}
