/*
 * Handles one request at a time on the IntentService worker thread. It loads the cache map file
 * named by the FILENAME extra and registers it with AudioCacheService under that name, then
 * reports the outcome by local broadcast.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved under FILENAME in the app's files dir, registers it with AudioCacheService
 * and broadcasts LOADED, or FILE_NOT_FOUND or ERROR, with FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
        String action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.LOADED";
        try {
            AudioCacheService.registerCache(filename, AudioCacheMap.load(getFileStreamPath(filename)));
        } catch (FileNotFoundException e) {
            action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } catch (IOException | JSONException e) {
            action = "com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        // A receiver gets this broadcast only if its filter lists CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies all of the request's extras into the reply.
        result.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
