package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_b7800f3c2b$16 implements Downloader.ResultListener
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    Audioplayer_1617285111_b7800f3c2b$16 (final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final DownloadResult result) {
        // Hands the download result to the activity for this item.
        this.activity.handleDownloadResult(this.item, result);
    }
    
    @Override
    public final void onError(final String uri, final int downloadstatus) {
        // Only statuses -3 and -1 store the uri, so the activity can show it later; any other
        // status is ignored.
        if (downloadstatus == Downloader.ERROR_NO_CONNECTION || downloadstatus == Downloader.ERROR_FAILED) {
            this.activity.failedUri = uri;
        }
    }
}
