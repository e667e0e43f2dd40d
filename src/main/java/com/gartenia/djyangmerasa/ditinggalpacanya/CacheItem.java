package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * One entry of an AudioCacheMap: where the file of a uri is kept, its size, whether it is in the
 * cache (flag) and the status of its download.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public int size;
    public boolean flag;
    public Status status = Status.READY;

    /**
     * A new item with an empty path, size 0, flag false and status READY.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Field-by-field copy, so changing the copy's status or flag leaves this item unchanged.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.path = path;
        item.size = size;
        item.flag = flag;
        item.status = status;
        return item;
    }
}
