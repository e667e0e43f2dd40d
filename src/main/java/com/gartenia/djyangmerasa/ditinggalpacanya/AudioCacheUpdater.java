package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Foreground service that records a download finished for a cache file that is not the current
 * one (SET_DOWNLOADED: AUDIO_CACHE_FILENAME, KEY, PATH) in that file, and in its registered map if
 * there is one. Broadcasts SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started as a foreground service; the notification goes when the service stops
        startForeground(2, AudioCacheSaver.savingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME");
        String uri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.KEY");
        String action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.SAVED";
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap cache = AudioCacheService.getRegisteredCache(filename);
            if (cache == null) {
                // Without a registered map the change goes only to the file: loaded from it, or a
                // new default-size map when no file exists yet.
                cache = file.exists() ? AudioCacheMap.load(file) : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            // Path and flag are set before the status, so a status listener already finds the file
            // in the cache. Each setter locks on its own, so a reader can see them half done.
            // Setting the path of a new uri can evict the oldest item and delete its file.
            cache.setPath(uri, intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.PATH"));
            cache.setFlag(uri, true);
            cache.setStatus(uri, CacheItem.Status.DOWNLOADED);
            // A registered map is changed in place and also saved, so playback sees the file at
            // once.
            cache.save(file);
        } catch (IOException | JSONException e) {
            action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
