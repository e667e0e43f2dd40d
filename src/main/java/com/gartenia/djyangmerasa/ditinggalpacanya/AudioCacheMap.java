/*
 * Keeps one CacheItem per source uri (path, size, flag, status) in a LinkedHashMap, and the map's
 * insertion order decides which item is evicted. Setters create a missing item on demand, so any
 * setter can push the size past capacity and evict. save writes the whole map as JSON in that
 * order, and load rebuilds it in the same order, so the eviction order survives a save and load.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of uri to CacheItem, holding at most capacity items: past it the oldest item is evicted and
 * its file deleted. Used from worker threads, so every access holds the map's lock. The files go
 * to one directory, set by AudioCacheService when it is created.
 */
public class AudioCacheMap {
    public interface EvictionListener {
        void onFileDeleted(String source, String filePath, boolean success);
    }

    /**
     * Has capacity 0, so any item put into it is evicted at once: after the put its size is 1,
     * which is more than 0.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Static, so it is shared by every map and read by createFilePath at call time.
     */
    private static String directory = "";

    /**
     * Not saved by save, and left unset by load.
     */
    public AudioCacheInterface.StatusListener statusListener;
    public EvictionListener evictionListener;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, EvictionListener evictionListener) {
        this.capacity = capacity;
        this.evictionListener = evictionListener;
        // Built with the default constructor, so the order is insertion order: putting a key that
        // is already present keeps its place. With capacity 2, putting a, b, then a again, then c
        // evicts a.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each put, so size() already counts the new entry.
                if (size() <= capacity) {
                    return false;
                }
                String path = eldest.getValue().path;
                File file = new File(path);
                // Success is true when there was no file to delete or when the delete worked.
                boolean success = !file.exists() || file.delete();
                // The listener is read when the eviction happens, so a listener set after
                // construction is used. A map built by load has none.
                EvictionListener listener = AudioCacheMap.this.evictionListener;
                if (listener != null) {
                    listener.onFileDeleted(eldest.getKey(), path, success);
                }
                return true;
            }
        };
    }

    static void setDirectory(String path) {
        directory = path;
    }

    public String getDirectory() {
        return directory;
    }

    // the item of source, created when missing
    private CacheItem item(String source) {
        CacheItem item = items.get(source);
        if (item == null) {
            item = new CacheItem();
            items.put(source, item);
        }
        return item;
    }

    // a file is in the cache when its item is flagged
    public synchronized boolean containsFile(String source) {
        CacheItem item = items.get(source);
        return item != null && item.flag;
    }

    public synchronized boolean hasEntry(String source) {
        return items.containsKey(source);
    }

    public synchronized CacheItem getItem(String source) {
        CacheItem item = items.get(source);
        // A missing uri yields CacheItem.empty(), not null.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized String getFilePath(String source) {
        CacheItem item = items.get(source);
        return item != null ? item.path : "";
    }

    public String getFileName(String source) {
        return new File(getFilePath(source)).getName();
    }

    // a path in the directory, named after the uri's last segment and kept apart by its hash
    public String createFilePath(String source) {
        // toHexString treats the hash as unsigned, so a negative hash gives eight hex digits and
        // no minus sign. For example, a uri ending in /song.mp3 gets the name "<hex>-song.mp3",
        // and a uri with no path segment gets just "<hex>".
        String name = Integer.toHexString(source.hashCode());
        String segment = Uri.parse(source).getLastPathSegment();
        if (segment != null) {
            name += "-" + segment;
        }
        return new File(directory, name).getAbsolutePath();
    }

    public synchronized void setPath(String source, String path) {
        item(source).path = path;
    }

    public synchronized CacheItem.Status getStatus(String source) {
        CacheItem item = items.get(source);
        // An unknown uri reports READY.
        return item != null ? item.status : CacheItem.Status.READY;
    }

    public synchronized void setStatus(String source, CacheItem.Status status) {
        // The listener runs while this lock is held, after the new status is stored.
        item(source).status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(source, status);
        }
    }

    public synchronized void setFlag(String source, boolean flag) {
        item(source).flag = flag;
    }

    public synchronized void setSize(String source, int bytes) {
        item(source).size = bytes;
    }

    public synchronized void setSizeAndStatus(String source, int bytes, CacheItem.Status status) {
        item(source).size = bytes;
        // The lock is reentrant, so this nested synchronized call is allowed. The size is set
        // first, so the listener sees it.
        setStatus(source, status);
    }

    // takes in the items of other, which replace items of the same uri
    public void mergeFrom(AudioCacheMap other) {
        ArrayList<Map.Entry<String, CacheItem>> entries;
        // Copies the other map's entries under its lock and releases it before taking this map's
        // lock, so the two locks are never held together. The puts below can evict this map's
        // oldest entries.
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                items.put(entry.getKey(), entry.getValue().copy());
            }
        }
    }

    synchronized void save(File file) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        // Items are written in insertion order, oldest first.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            array.put(new JSONObject().put("uri", entry.getKey()).put("path", item.path)
                    .put("size", item.size).put("flag", item.flag).put("status", item.status.name()));
        }
        JSONObject json = new JSONObject().put("capacity", capacity).put("items", array);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }

    static AudioCacheMap load(File file) throws IOException, JSONException {
        // Reads the whole file at once.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        JSONObject json = new JSONObject(new String(data, "UTF-8"));
        // The eviction listener is null. If the file lists more items than capacity, the earlier
        // items are evicted during the loop and their files deleted.
        AudioCacheMap map = new AudioCacheMap(json.getInt("capacity"), null);
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // getString, getInt and getBoolean throw JSONException when a field is missing or has
            // the wrong type.
            CacheItem item = map.item(object.getString("uri"));
            item.path = object.getString("path");
            item.size = object.getInt("size");
            item.flag = object.getBoolean("flag");
            item.status = CacheItem.Status.valueOf(object.getString("status"));
        }
        return map;
    }
}
