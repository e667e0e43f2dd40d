/*
 * IntentService that downloads one queued request at a time on its worker thread. onStartCommand
 * runs on the main thread before an intent is queued, which lets a CANCEL set the volatile
 * cancelled flag while the worker is still in the copy loop; the queued CANCEL itself later
 * reaches onHandleIntent and does nothing. Each download broadcasts DOWNLOADING, checks the
 * response's mime type, copies the body to TO_PATH with throttled PROGRESS reports, then ends in
 * DOWNLOADED, CANCELLED or ERROR, deleting the file on a cancel or an I/O error.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and reports DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED or ERROR as local broadcasts that carry the request's extras.
 */
public class FileDownloader extends IntentService {
    // the uri being downloaded, and whether a CANCEL came for it
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL is seen here, on the main thread, while the worker runs the download it stops.
        if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.action.CANCEL".equals(intent.getAction())
                && intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI").equals(currentUri)) {
            // Only the uri now downloading is matched; a CANCEL for a uri still queued sets
            // nothing.
            cancelled = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        currentUri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
        // Reset per request so a cancel aimed at the previous download cannot stop this one.
        cancelled = false;
        File file = new File(intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH"));
        broadcast("DOWNLOADING", intent);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(currentUri).openConnection();
            // The Accept header must be set before getContentType, which opens the connection;
            // request properties can't be changed once connected.
            connection.setRequestProperty("Accept", intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ACCEPT_HEADER"));
            String type = connection.getContentType();
            // Parameters and case are dropped, so "Text/HTML; charset=utf-8" becomes "text/html";
            // a missing type becomes an empty string.
            String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.UNACCEPTABLE_MIME_TYPES");
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                broadcastError(intent, getString(R.string.unacceptable_mime_type, mimeType));
                return;
            }

            // getContentLength gives -1 when the server sends no length, and that is sent as
            // TOTAL_BYTES unchanged.
            long total = connection.getContentLength();
            long bytes = 0;
            // Starting at zero makes the first chunk always report progress.
            long lastProgressTime = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                int count;
                // The flag is checked before each read, so a cancel takes effect once the chunk in
                // hand has been written.
                while (!cancelled && (count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    bytes += count;
                    // at most two progress reports a second
                    long now = System.currentTimeMillis();
                    if (now - lastProgressTime >= 500) {
                        lastProgressTime = now;
                        Intent progress = new Intent(intent);
                        progress.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.PROGRESS_BYTES", bytes);
                        progress.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TOTAL_BYTES", total);
                        broadcast("PROGRESS", progress);
                    }
                }
            }
            // A cancelled download leaves a partial file, removed here before CANCELLED goes out.
            if (cancelled) {
                file.delete();
                broadcast("CANCELLED", intent);
            } else {
                broadcast("DOWNLOADED", intent);
            }
        } catch (IOException e) {
            file.delete();
            broadcastError(intent, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared so a CANCEL arriving between requests matches nothing.
            currentUri = null;
        }
    }

    private void broadcastError(Intent request, String message) {
        Intent error = new Intent(request);
        error.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ERROR_MESSAGE", message);
        broadcast("ERROR", error);
    }

    // the broadcast carries every extra of the request
    private void broadcast(String action, Intent request) {
        // The action is this class's broadcast prefix plus the name, for example ending in
        // FileDownloader.broadcast.PROGRESS.
        Intent intent = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast." + action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
