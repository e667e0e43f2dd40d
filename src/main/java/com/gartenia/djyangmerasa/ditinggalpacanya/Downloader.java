/*
 * Ties one caller to AudioCacheService for a single uri. start checks the connection, registers
 * this receiver for four AudioCache broadcasts, then starts the service with the DOWNLOAD action.
 * onReceive waits for a broadcast about this uri and turns it into a result code, and finish
 * unregisters and reports to the ResultListener. Without a connection, finish runs at once and no
 * receiver is registered and no service is started.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Downloads one track into the audio cache: sends AudioCacheService its DOWNLOAD action and
 * listens for the cache's broadcasts about that uri until the download ends.
 */
final class Downloader extends BroadcastReceiver {
    /**
     * Zero means success; every error code is negative.
     */
    static final int SUCCESS = 0;
    /** The download ended in an error. */
    static final int ERROR_FAILED = -1;
    /**
     * The cache broadcast a CANCELLED status for this uri.
     */
    static final int ERROR_CANCELLED = -2;
    /** There is no connection, so the download was not started. */
    static final int ERROR_NO_CONNECTION = -3;

    /**
     * finish calls onError first for any non-zero code, then onResult for every outcome, success
     * included.
     */
    interface ResultListener {
        void onResult(DownloadResult result);

        void onError(String uri, int errorCode);
    }

    private final Context context;
    private final String uri;
    private final ResultListener listener;

    Downloader(Context context, String uri, ResultListener listener) {
        this.context = context;
        this.uri = uri;
        this.listener = listener;
    }

    void start(boolean autoplay, PendingIntent autoplayIntent) {
        // AudioCacheService drops a download without a connection and says nothing.
        if (!ConnectivityUtils.isConnected()) {
            finish(ERROR_NO_CONNECTION);
            return;
        }
        // The receiver is registered before the service is started, so it is in place before the
        // cache can answer.
        IntentFilter filter = new IntentFilter("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ERROR");
        filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.STATUS_CHANGE");
        // An intent's categories must all be in the filter for it to match, so this lets in
        // broadcasts that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);

        Intent intent = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", uri);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY", autoplay);
        if (autoplayIntent != null) {
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The receiver hears broadcasts for every uri; ERROR and STATUS_CHANGE name the track in
        // FILE, the other two in FROM_URI, and only a match on this uri ends the download.
        if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ERROR".equals(action)) {
            if (uri.equals(intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILE"))) {
                finish(ERROR_FAILED);
            }
        } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Status changes other than CANCELLED leave the receiver registered and waiting.
            if (uri.equals(intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILE"))
                    && CacheItem.Status.CANCELLED.name().equals(intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.STATUS"))) {
                finish(ERROR_CANCELLED);
            }
        } else if (uri.equals(intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI"))) {
            // DOWNLOADED or ALREADY_IN_CACHE
            finish(SUCCESS);
        }
    }

    private void finish(int code) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (code != SUCCESS) {
            listener.onError(uri, code);
        }
        listener.onResult(new DownloadResult(code));
    }
}
