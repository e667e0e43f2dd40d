package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Foreground service that saves the map registered under FILENAME to the file of that name in
 * the app's files dir, and broadcasts SAVED or ERROR with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    // notification of the saver and the updater, on AudioCacheService's channel
    static Notification savingNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.saving_audio_cache))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started as a foreground service; the notification goes when the service stops
        startForeground(1, savingNotification(this));
        // IntentService queues the intent for onHandleIntent on one worker thread, so requests run
        // one at a time.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
        String action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.SAVED";
        try {
            // A failed save only turns the broadcast into ERROR; the map in memory is left as it
            // was.
            AudioCacheService.getRegisteredCache(filename).save(getFileStreamPath(filename));
        } catch (IOException | JSONException e) {
            action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Only FILENAME is sent back, unlike the loader and the updater, which echo all the
        // request's extras.
        result.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
