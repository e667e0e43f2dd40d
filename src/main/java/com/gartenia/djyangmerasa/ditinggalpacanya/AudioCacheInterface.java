/*
 * Lists what AudioCacheService offers to bound clients: downloads started by source uri, lookups
 * by the same uri, per-item setters and a status callback. The player screen binds it, names its
 * cache file with setCurrentFilename, then asks isCached and getCachePath for each track.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.PendingIntent;

/**
 * What clients bound to AudioCacheService use of it.
 */
public interface AudioCacheInterface {
    /**
     * AudioCacheMap.setStatus calls this on the caller's thread while it holds the map's lock.
     */
    interface StatusListener {
        void onStatusChanged(String source, CacheItem.Status status);
    }

    void setCurrentFilename(String filename);

    void mergeCacheFile(String filename);

    boolean downloadFile(String source, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadFileSimple(String fromUri);

    void cancelDownload(String source);

    boolean deleteCachedFile(String source);

    boolean isCached(String source);

    String getCachePath(String source);

    String getCacheFileName(String source);

    boolean hasItem(String source);

    CacheItem getCacheItem(String source);

    String getCacheDirectory();

    void setItemSize(String source, int bytes);

    void setItemStatus(String source, CacheItem.Status status);

    void setItemSizeAndStatus(String source, int bytes, CacheItem.Status status);

    void setItemFlag(String source, boolean flag);
}
