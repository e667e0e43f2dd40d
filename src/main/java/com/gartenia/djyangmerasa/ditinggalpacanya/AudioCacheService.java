/*
 * Runs an Android service that keeps an in-memory audio cache map, keyed by source URI, and hands
 * the slow work to separate worker services: FileDownloader, AudioCacheSaver, AudioCacheLoader and
 * AudioCacheUpdater. Callers either bind and call the interface methods or send start actions.
 * These update the map and start workers with intents. The workers report back through
 * LocalBroadcastManager to four inner receivers. Those receivers change item statuses, track
 * pending downloads and the foreground download count, start queued loads and saves, and
 * re-broadcast results as AudioCache actions. A static registry maps cache filenames to maps, and
 * onCreate must run first because it sets up the broadcast manager and registers the receivers.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheInterface by delegating to the cache field. That field is null after
 * onDestroy, so the accessors check it and fall back to "", false or an empty CacheItem instead of
 * throwing.
 */
public class AudioCacheService extends Service implements AudioCacheInterface {
    /**
     * Attached to each map this service creates or adopts. When the map deletes a file on its own,
     * this reports the result as a DELETED broadcast, or on failure as an ERROR broadcast whose
     * message contains the file path.
     */
    private AudioCacheMap.EvictionListener deleteCallback = new AudioCacheMap.EvictionListener() {

        @Override
        public void onFileDeleted(String source, String filePath, boolean success) {
            if (success) {
                broadcastDeleted(source, filePath);
            } else {
                broadcastErrorMessage(source, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };

    // cache state
    private AudioCacheMap cache;
    /**
     * Name of the cache file the current map belongs to. Downloader broadcasts compare their
     * AUDIO_CACHE_FILENAME extra against it to decide whether a download belongs to the current
     * cache.
     */
    private String currentFilename;
    /**
     * Number of downloads that still hold the foreground notification. startDownloadForeground
     * increments it, and each finished, cancelled or failed download decrements it. When it
     * reaches zero it is clamped back to 0, pending changes are saved and the foreground state
     * ends.
     */
    private int activeDownloads;
    /**
     * Sources whose download was started here or reported as in progress. The set is created
     * lazily and set back to null when it empties, so null means no pending downloads.
     */
    private Set<String> pendingDownloads;
    /**
     * Optional extra status listener, called by statusListener after the status broadcast, and
     * only when it is non-null.
     */
    private AudioCacheInterface.StatusListener listener;

    // Notifications
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and reused, so the start and progress notifications are
     * all the same builder with new content text and progress.
     */
    private NotificationCompat.Builder notificationBuilder;

    // local broadcasts
    LocalBroadcastManager localBroadcastManager;
    /**
     * Receiver fields double as "registered" flags. onCreate registers a receiver only when its
     * field is null, and onDestroy unregisters it and nulls the field.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    // status changes and saving changes
    private long lastSaveTime;
    /**
     * Set on every item status change and after each load or merge. hasChangesPending compares it
     * with lastSaveTime.
     */
    private long lastChangeTime;
    /**
     * Time the current save started. It becomes lastSaveTime only when that save reports SAVED, so
     * changes made during the save stay pending.
     */
    private long saveStartTime;
    /**
     * A cache file to load once the running save finishes. The saver receivers start it and then
     * clear it so it runs once, and loadFile also clears it when that file is loaded directly.
     */
    private String queuedFilename = "";
    /**
     * Filename the saver is currently writing. startSaver will not start a second save under this
     * name, and saver broadcasts for any other name are ignored.
     */
    private String savingFilename;
    /**
     * Filename the loader is currently reading. loadFile skips a repeat request for it, and
     * non-merge loader results are matched against it.
     */
    private String loadingFilename;

    // an empty currentFilename allows for downloading files without selecting a cache file
    public AudioCacheService() {
        // The constructor does no Context work. It only sets empty filenames and a default map so
        // the interface methods work before any file is chosen.
        currentFilename = "";
        queuedFilename = "";

        // default cache, used until a cache file is selected
        cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
    }

    /**
     * Size argument passed to every AudioCacheMap this service creates, whether in the
     * constructor, in onCreate or in setCurrentCache.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    //
    // Service Overrides
    //

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder around this instance, so in-process clients call the
        // interface methods directly instead of going through intents.
        return new LocalBinder<>(this);
    }

    /**
     * Order matters here: localBroadcastManager is set first because the receiver registration
     * below and every broadcast method use it. The static ConnectivityUtils context and
     * AudioCacheMap directory are also set before any download path is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // the app hands ConnectivityUtils its context here, and the cache maps their directory
        ConnectivityUtils.setContext(getApplicationContext());
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio").getAbsolutePath());

        // get the notification manager for creating the notification channel and notifications
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // create the notification channel on O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "audio_cache" must match the id given to the builder in
            // getNotificationBuilder, or notifications on O and later have no channel. The channel
            // is low importance, hidden on the lock screen, and shows no badge, lights or
            // vibration.
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            "audio_cache", // the default notification channel
                            getString(R.string.audio_manager_notification_channel), // name
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The constructor has normally already made a map, so this only replaces a null map or the
        // shared AudioCacheMap.EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
        }
        // Connects the map's status changes to lastChangeTime, the STATUS_CHANGE broadcast and the
        // optional listener.
        cache.statusListener = statusListener;

        // register to receive downloader broadcasts
        if (downloaderReceiver == null) {
            // Listens for the five FileDownloader results. Each is handled by its own independent
            // if-block in FileDownloaderReceiver.
            IntentFilter filter = new IntentFilter("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // register to receive saver broadcasts
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Resetting savingFilename at registration makes sure no stale name blocks the
                // first startSaver call.
                savingFilename = "";
            }
        }

        // register to receive loader broadcasts
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Same reset for loads, so loadFile accepts any first filename.
                loadingFilename = "";
            }
        }

        // register to receive cache updater broadcasts
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before anything else, so no worker result can touch the map
        // while it is being detached.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // This has to run before cache is nulled. startSaver needs the map, and it registers the
        // map in the static registry so the save can still find it after this instance is gone.
        saveIfChanged();

        // Detaching both listeners stops a map kept in the static registry from calling back into
        // this destroyed instance.
        if (cache != null) {
            cache.statusListener = null;
            cache.evictionListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind again, when clients
        // bind after all have unbound.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action string. An unknown action, SET_ITEM or START falls through with
        // no effect.
        String action = intent.getAction();

        if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.START")) {
            // nothing to do, the service is already running
        } else if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME extra falls back to currentFilename. If both are empty,
            // startSaver receives "" and does nothing.
            String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                // use current filename if intent didn't supply one
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED set, the save runs only when a status changed after the last
            // completed save. For example, lastChangeTime 7000 against lastSaveTime 7000 skips the
            // save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasChangesPending()) {
                saveCacheFor(filename);
            }
        } else if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // loadFile ignores an empty name and a name that is already being loaded.
            loadFile(filename);
        } else if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.SET_ITEM")) {
            // not handled
        } else if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY", false);
            // The boolean result of downloadFile is dropped here. Callers of this action learn the
            // outcome only from the broadcasts.
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY_INTENT");

            downloadFile(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
            // As with DOWNLOAD, the result is dropped and the outcome arrives as a DELETED or
            // ERROR broadcast.
            deleteCachedFile(fromUri);
        }

        // START_NOT_STICKY means the system does not restart this service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    //
    // implementation of AudioCacheInterface
    //

    public void setCurrentFilename(String filename) {
        // An empty filename is ignored. When the name is already current, nothing happens. When
        // another file is current, its map is registered and saved, and the new file is then
        // opened without merging. When no file was selected yet, the new file is opened with
        // merging, so items collected in the default map carry over.
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)) {
                    // no change
                    return;
                }
                if (currentFilename != null && currentFilename.length() > 0) {
                    // save current cache before switching to the new cache
                    registerCache(currentFilename, cache);
                    // The explicit registerCache above keeps the old map reachable under its name
                    // even when startSaver skips because a save of that same name is already
                    // running.
                    saveCacheFor(currentFilename);
                } else {
                    setCurrentCache(filename, true);
                    return;
                }
            }
            // Also reached when cache is null, which opens the file without merging anything.
            setCurrentCache(filename, false);
        }
    }

    // merges the items of another cache file into the current cache, unless that file is known to be missing
    public void mergeCacheFile(String filename) {
        // An empty filename, a file recorded as missing by markNotFound, or the current file
        // itself is skipped. Otherwise the loader is started in merge mode, and its result is
        // handled by the MERGE_AND_DELETE branches of AudioCacheLoaderReceiver.
        if (filename.length() > 0) {
            boolean notFound = false;
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + filename, false);
            }
            if (!notFound && !filename.equals(currentFilename)) {
                // This does not set loadingFilename, so a merge load never blocks or matches a
                // normal load of another file.
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    // return True for success or False for failure
    public boolean downloadFile(String source, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // already a pending download
        if (isPendingDownload(source)) {
            // A source already pending returns true without starting a second download or raising
            // activeDownloads again.
            return true;
        }

        // A null map or a null or empty source returns false, as does being offline further below.
        if (cache != null && source != null && source.length() > 0) {
            // The download is skipped only when overwrite is off, the map knows the file, and the
            // file is still on disk. In that case the item becomes READY and ALREADY_IN_CACHE is
            // sent. A known entry whose file has vanished falls through to a fresh download.
            if (!overwrite && cache.containsFile(source)) {
                // if not overwriting and the file already exists in the expected location --- return READY
                String path = cache.getFilePath(source);
                File file = new File(path);
                if (file.exists()) {
                    cache.setStatus(source, CacheItem.Status.READY);
                    broadcastAlreadyInCache(source, path);
                    return true;
                }
            }
            // Offline requests return false without changing the item's status.
            if (ConnectivityUtils.isConnected()) {
                // update the status of the cache item to QUEUED
                cache.setStatus(source, CacheItem.Status.QUEUED);
                // The destination directory is created before the downloader starts, since the
                // path built next points into it.
                String directory = cache.getDirectory();
                (new File(directory)).mkdirs(); // must create destination directory

                // The new path is stored on the item first, so TO_PATH below reads it back through
                // getFilePath.
                String path = cache.createFilePath(source);
                cache.setPath(source, path);

                Intent intent = new Intent(this, FileDownloader.class);

                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", source);
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH", cache.getFilePath(source));
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY", autoplay);
                // Records which cache file the download belongs to. If the user switches files
                // before it finishes, FileDownloaderReceiver sees a mismatch and hands the result
                // to AudioCacheUpdater instead.
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME", currentFilename);
                long timestamp = System.currentTimeMillis();
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TIMESTAMP", timestamp);
                if (autoplayIntent != null) {
                    intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY_INTENT", autoplayIntent);
                }

                // handle the overwrite situation in this service, not in FileDownloader
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.OVERWRITE", false);
                // refuse HTML responses
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                // The downloader is told to reject text/html responses, keeping error pages from
                // being stored as audio.
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                // show the download notification and go to the foreground
                Notification notification = getNotificationBuilder().setContentText("").build();
                // Foreground starts, and activeDownloads is incremented, before the downloader
                // service is started. This way the count already includes this download when any
                // result broadcast comes back.
                startDownloadForeground(notification);
                startService(intent);
                // Marking the source pending is what lets the receivers later decrement
                // activeDownloads for it.
                addPendingDownload(source);
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads without overwrite or autoplay.
     */
    public boolean downloadFileSimple(String fromUri) {
        return downloadFile(fromUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. Nothing changes here: the downloader's
     * CANCELLED broadcast later sets the status and releases the foreground slot.
     */
    public void cancelDownload(String source) {
        if (cache != null && source != null && source.length() > 0) {
            CacheItem.Status status = cache.getStatus(source);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", source);
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    // returns True for success or False for failure
    public boolean deleteCachedFile(String source) {
        if (cache !=  null && source != null && source.length() > 0) {
            // This returns false while offline, even though deletion only touches local storage.
            if (!ConnectivityUtils.isConnected()) {
                return false;
            }

            // Returns true whenever the map knows the source, even if its path is empty. The real
            // outcome arrives later as DELETED or ERROR, because the file is removed in a
            // FileDeleteTask.
            if (cache.containsFile(source)) {
                final String path = cache.getFilePath(source);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public void onDeleted(boolean success) {
                                if (success) {
                                    // set flag immediately, before calling broadcast method, which will trigger update to UI
                                    cache.setFlag(source, false);
                                    cache.setStatus(source, CacheItem.Status.READY);
                                    broadcastDeleted(source, path);
                                }
                                else {
                                    broadcastErrorMessage(source, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        task.execute(path);
                    }
                    else {
                        // if the file does not exist, treat this as a successful delete operation
                        cache.setFlag(source, false);
                        // A missing file is cleared the same way a successful delete would be, but
                        // no DELETED broadcast is sent for it.
                        cache.setStatus(source, CacheItem.Status.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * This and the accessors below return their fallback value when the map has been released by
     * onDestroy.
     */
    public boolean isCached(String source) {
        if (cache != null) {
            return cache.containsFile(source);
        }
        return false;
    }

    // returns "" in the event of any error
    public String getCachePath(String source) {
        if (cache != null) {
            return cache.getFilePath(source);
        }
        return "";
    }

    // returns "" in the event of any error
    public String getCacheFileName(String source) {
        if (cache != null) {
            return cache.getFileName(source);
        }
        return "";
    }

    public boolean hasItem(String source) {
        if (cache != null) {
            return cache.hasEntry(source);
        }
        return false;
    }

    // returns empty CacheItem in the event of any error
    public CacheItem getCacheItem(String source) {
        if (cache != null) {
            return cache.getItem(source);
        }
        return CacheItem.empty();
    }

    // returns "" in the event of any error
    public String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * The setters below are no-ops without a map. Status changes they cause reach listeners
     * through statusListener.
     */
    public void setItemSize(String source, int bytes) {
        if (cache != null) {
            cache.setSize(source, bytes);
        }
    }

    public void setItemStatus(String source, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(source, status);
        }
    }

    public void setItemSizeAndStatus(String source, int bytes, CacheItem.Status status) {
        if (cache != null) {
            cache.setSizeAndStatus(source, bytes, status);
        }
    }

    public void setItemFlag(String source, boolean flag) {
        if (cache != null) {
            cache.setFlag(source, flag);
        }
    }

    //
    // Services
    //

    private NotificationCompat.Builder getNotificationBuilder() {
        // The builder is created once and reused. setOnlyAlertOnce and setOngoing keep the
        // repeated progress updates silent and stop them from being swiped away.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void startDownloadForeground(Notification notification) {
        activeDownloads++;
        // Every download uses the same notification id, which PROGRESS also uses with notify. So
        // there is one shared notification, and stopForeground(true) removes it.
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Each status change bumps lastChangeTime first, which is what makes hasChangesPending report
     * unsaved work.
     */
    private AudioCacheInterface.StatusListener statusListener = new AudioCacheInterface.StatusListener() {
        @Override
        public void onStatusChanged(String source, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();

            // broadcast first
            broadcastStatusChanged(source, status);
            // call any registered listeners
            if (listener != null) {
                listener.onStatusChanged(source, status);
            }
        }
    };

    /**
     * ArraySet ignores duplicates, so a DOWNLOADING broadcast re-adding a source that downloadFile
     * already added leaves one entry.
     */
    private void addPendingDownload(String source) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(source);
    }

    /**
     * Null-tolerant on both the set and the source, so it can be called before any download has
     * started.
     */
    final boolean isPendingDownload(String source) {
        return pendingDownloads != null && source != null && pendingDownloads.contains(source);
    }

    /**
     * Every AudioCache broadcast is local to the app and carries CATEGORY_DEFAULT.
     * Download-related ones carry FROM_URI and TO_PATH.
     */
    final void broadcastDeleted(String uri, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", uri);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH", destinationPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String source, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", source);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH", destinationPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String source, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", source);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH", destinationPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries an empty FILE extra and no ERROR_MESSAGE. It is used when a save, load or download
     * fails without a message to pass on.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the same ERROR action as broadcastError, but with the message and the source it
     * concerns.
     */
    final void broadcastErrorMessage(String source, String message) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILE", source);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and loads, identified by cache filename rather than by source.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as the enum constant's name string in STATUS, and the source URI travels
     * in FILE.
     */
    final void broadcastStatusChanged(String uri, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.STATUS", status.name());
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when downloadFile finds the file already on disk and skips the download.
     */
    private void broadcastAlreadyInCache(String uri, String destinationPath) {
        Intent intent = new Intent();
        intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI", uri);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH", destinationPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    // use the save and load services to handle saving and loading

    final void loadFile(String filename) {
        // The name is recorded in loadingFilename before the loader starts, so its LOADED,
        // CANCELLED and ERROR broadcasts can be matched. A repeat request for the same name is
        // dropped until one of those clears it.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);

            // A directly started load of the queued file removes it from the queue, so the saver
            // receivers do not load it again.
            if (filename.equals(queuedFilename)) {
                queuedFilename = "";
            }
        }
    }

    // save the current cache when it has unsaved changes
    private void saveIfChanged() {
        // Does nothing when no change followed the last completed save, or, through startSaver,
        // when currentFilename is empty.
        if (!hasChangesPending()) {
            return;
        }
        startSaver(currentFilename, cache);
    }

    /**
     * The registry is static, so maps outlive a single service instance in the process. It is
     * created lazily as a ConcurrentHashMap keyed by cache filename.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Stores "notfound_" + filename as true in the "AudioCacheService" preferences. mergeCacheFile
     * checks this flag and skips such files from then on. apply() writes the flag asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putBoolean("notfound_" + filename, true);
                    edit.apply();
                }
            }
        }
    }

    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                // put or remove cache
                if (cache != null) {
                    // A later registration under the same name replaces the earlier map.
                    cacheMaps.put(filename, cache);
                } else {
                    // Passing a null map unregisters the filename. An empty or null filename is
                    // ignored entirely.
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, an unregistered name, or before anything has been
     * registered.
     */
    public static AudioCacheMap getRegisteredCache(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Saves whatever map is current under the given name, which may differ from currentFilename.
     */
    private void saveCacheFor(String filename) {
        // save the current cache under the given filename
        startSaver(filename, cache);
    }

    /**
     * Reuses the map already registered for filename if there is one. Otherwise it installs a
     * fresh default-size map, holding the old map's items when shouldLoadExisting is set,
     * registers it and starts a background load, which later arrives as LOADED and calls this
     * again with shouldLoadExisting set to true. currentFilename is updated in both cases.
     */
    private void setCurrentCache(String filename, boolean shouldLoadExisting) {
        AudioCacheMap newCache = getRegisteredCache(filename);
        // there is no registered cache for this new filename
        if (newCache == null) {
            // create a new empty AudioCacheMap, merging in the old cache's items if asked to
            AudioCacheMap oldCache = cache;
            // The fresh map gets both listeners at once, so status changes made while merging and
            // loading are already tracked.
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
            cache.statusListener = statusListener;
            // Merging happens only when the caller asks for it and an old map exists. For example,
            // items collected before any file was chosen are carried over.
            if (shouldLoadExisting && oldCache != null) {
                cache.mergeFrom(oldCache);
            }
            // Registered before the load starts. When LOADED returns for this name,
            // setCurrentCache finds this same map through the registry instead of creating
            // another.
            registerCache(filename, cache);

            // queue a load command so the new cache will be loaded from file in the background
            loadFile(filename);
        } else {
            // do not create a new AudioCacheMap --- overwrite deleteCallback and statusListener,
            // just in case they were nulled by destroy events
            newCache.evictionListener = deleteCallback;
            // Listeners are reattached because onDestroy clears them on the map it released, and
            // that map may still be sitting in the registry.
            newCache.statusListener = statusListener;

            // use shouldLoadExisting to determine if the already loaded items should be merged
            // into this new cache
            if (shouldLoadExisting) {
                // merge in items from the old cache to the new cache
                if (newCache != cache && cache != null) {
                    // Merging a map into itself is skipped, which happens when the registered map
                    // is already the current one.
                    newCache.mergeFrom(cache);
                }
            }
            // The registered map becomes current whether or not anything was merged.
            cache = newCache;
        }
        // currentFilename changes last, after the map swap, on both branches.
        currentFilename = filename;
    }

    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMap != null) {
                // While a save of this name is running, another request is dropped rather than
                // queued. Any change it would have covered stays pending through lastChangeTime.
                if (!filename.equals(savingFilename)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);

                    // make sure the cache is registered under the target filename, so the saver can find it
                    registerCache(filename, cacheMap);

                    intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME", filename);
                    // savingFilename and saveStartTime are set before the saver starts, so a fast
                    // SAVED broadcast finds them already in place.
                    savingFilename = filename;
                    saveStartTime = System.currentTimeMillis();
                    // ContextCompat starts the saver as a foreground service on O and later, and
                    // as a plain service on older versions.
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }

    private boolean hasChangesPending() {
        // Changes are counted as pending only when the last status change happened after the last
        // successful save. For example, with lastChangeTime 5000 and lastSaveTime 4000 this is
        // true; after a SAVED broadcast sets lastSaveTime to the save's start, 6000, it is false
        // until the next change.
        return lastChangeTime > lastSaveTime;
    }

    //
    // Receivers
    //

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Each action has its own if-block. A result is handled when the download was for the
         * current cache file, or when the current map already has an entry for the source.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null or different AUDIO_CACHE_FILENAME leaves isCurrent false. That sends
            // DOWNLOADED results to AudioCacheUpdater further below.
            boolean isCurrent = false;
            String audioCacheFilename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME");
            if (audioCacheFilename != null && audioCacheFilename.equals(currentFilename)) {
                isCurrent = true;
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String source = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
                if (source != null && source.length() > 0) {
                    if (isCurrent || cache.hasEntry(source)) {
                        String destinationPath = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH");
                        cache.setStatus(source, CacheItem.Status.DOWNLOADING);
                        // The source is re-added even if this instance did not start it, so its
                        // final result is matched. activeDownloads is not raised here, which is
                        // why later decrements clamp at 0.
                        addPendingDownload(source);
                        broadcastDownloading(source, destinationPath);
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String source = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
                if (source != null && source.length() > 0) {
                    if (isCurrent || cache.hasEntry(source)) {
                        String destinationPath = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH");
                        // The flag is set before the status, so the STATUS_CHANGE broadcast fired
                        // by setStatus already sees the downloaded flag.
                        cache.setFlag(source, true);
                        cache.setStatus(source, CacheItem.Status.DOWNLOADED);

                        // Autoplay runs before any bookkeeping. A cancelled PendingIntent is
                        // ignored.
                        if (intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // do nothing
                                }
                            }
                        }
                        // This has to be decided before the source is removed from
                        // pendingDownloads. After removal, isPendingDownload would return false
                        // and the foreground count would never drop.
                        boolean wasPendingDownloadOrCurrent = false;
                        if (isCurrent || isPendingDownload(source)) {
                            wasPendingDownloadOrCurrent = true;
                        }

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(source);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // broadcast first
                        broadcastDownloaded(source, destinationPath);

                        // keep track of in-progress downloads to know when to stopForeground()
                        if (wasPendingDownloadOrCurrent) {
                            // Example: two downloads give activeDownloads 2. The first DOWNLOADED
                            // leaves 1 and the notification stays. The second reaches 0, saves
                            // pending changes and removes the notification.
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // save pending changes
                                saveIfChanged();
                                stopForeground(true); // hide and remove notification
                            }
                        }
                    }

                    // if this downloaded item is not for the current filename, let AudioCacheUpdater record it in its cache file
                    if (!isCurrent) {
                        // Runs whether or not the block above handled the item, so a download for
                        // another cache file is recorded even when the current map has no entry
                        // for it.
                        String path = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH");
                        // some simple safety precautions
                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() && source != null && !source.isEmpty() && path != null && !path.isEmpty()) {
                            // Hands the result to AudioCacheUpdater as SET_DOWNLOADED. Its SAVED,
                            // CANCELLED and ERROR replies are handled by
                            // AudioCacheUpdaterReceiver.
                            Intent updaterIntent = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Copies all downloader extras, including AUTOPLAY and
                                // AUTOPLAY_INTENT, before setting the three values below.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            // KEY and PATH are the extra names AudioCacheUpdaterReceiver reads
                            // back.
                            updaterIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                            updaterIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.KEY", source);
                            updaterIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String source = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
                if (source != null && source.length() > 0) {
                    if (isCurrent || cache.hasEntry(source)) {
                        long currentBytes = intent.getLongExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TOTAL_BYTES", 0);
                        String filename = "";
                        String path = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.TO_PATH");
                        if (path != null) {
                            // Takes the part after the last '/', or after the last '\\' if there
                            // is no '/'. For example, "/cache/audio/a.mp3" gives "a.mp3", and a
                            // path with no separator is shown whole.
                            int i = path.lastIndexOf('/');
                            if (i < 0) {
                                i = path.lastIndexOf('\\');
                            }
                            filename = path;
                            if (i >= 0) {
                                filename = filename.substring(i + 1);
                            }
                        }
                        // Updates the shared builder, so later notifications also carry this
                        // filename until it is changed again.
                        Notification notification = getNotificationBuilder().setContentText(filename).setProgress((int) totalBytes, (int) currentBytes, false).build();
                        // Uses the foreground notification id, so the ongoing notification is
                        // replaced in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String source = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
                if (source != null && source.length() > 0) {
                    if (isCurrent || cache.hasEntry(source)) {
                        // The status changes whenever the item is handled. The foreground slot is
                        // released only for current or pending downloads, because only those were
                        // counted in activeDownloads.
                        cache.setStatus(source, CacheItem.Status.CANCELLED);
                        if (isCurrent || isPendingDownload(source)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(source);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            // Same countdown as DOWNLOADED, saving and leaving the foreground when
                            // it reaches 0.
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // save pending changes
                                saveIfChanged();
                                stopForeground(true); // hide and remove notification
                            }
                        }
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.FileDownloader.broadcast.ERROR".equals(action)) {
                String source = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FROM_URI");
                if (source != null && source.length() > 0) {
                    if (isCurrent || cache.hasEntry(source)) {
                        // A failed download keeps its entry with status ERROR.
                        cache.setStatus(source, CacheItem.Status.ERROR);

                        String errorMessage = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.ERROR_MESSAGE");
                        // A non-empty downloader message is passed on with the source. Otherwise
                        // the generic error carries neither.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastErrorMessage(source, errorMessage);
                        } else {
                            broadcastError();
                        }

                        // Releases the foreground slot exactly as CANCELLED does.
                        if (isCurrent || isPendingDownload(source)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(source);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // save pending changes
                                saveIfChanged();
                                stopForeground(true); // hide and remove notification
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each branch acts only on the filename in savingFilename, so results of an older or unrelated
     * save are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");

                // only handle the file that is being saved
                if (filename != null && filename.equals(savingFilename)) {
                    // Recording when the save started clears hasChangesPending for changes made
                    // before it; a change made while saving stays pending.
                    lastSaveTime = saveStartTime;

                    // broadcast first, before loading any other files and replacing the audio cache
                    broadcastSaved(filename);

                    // Clearing the name lets the next startSaver under this name run.
                    savingFilename = "";

                    // after saving, load a queued cache
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        // The queued load starts only after the saver has reported, and is cleared
                        // so it runs once.
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }

            // lastSaveTime is left unchanged, so the changes stay pending and the next
            // saveIfChanged tries again.
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");

                // only handle the file that is being saved
                if (filename != null && filename.equals(savingFilename)) {
                    // broadcast first
                    broadcastCancelled(filename);

                    savingFilename = "";

                    // after saving, load a queued cache
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }

            // As with CANCELLED, a failed save leaves changes pending for the next saveIfChanged.
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");

                // only handle the file that is being saved
                if (filename != null && filename.equals(savingFilename)) {
                    // broadcast first
                    broadcastError();

                    savingFilename = "";

                    // after saving, load a queued cache
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles both ordinary loads of the current file and merge loads started by mergeCacheFile,
     * told apart by the MERGE_AND_DELETE extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");

                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.MERGE_AND_DELETE", false)) {
                        // A merge result is used only when it names a file other than the current
                        // one and a map is registered under that name. Otherwise nothing is
                        // changed or broadcast.
                        if (!filename.equals(currentFilename)) {
                            AudioCacheMap registeredCache = getRegisteredCache(filename);

                            if (registeredCache != null) {
                                // use registered cache, but merge items from AudioCacheService's cache
                                registeredCache.evictionListener = deleteCallback;
                                registeredCache.statusListener = statusListener;

                                // The current map's items go into the loaded map, which then
                                // becomes current. The merged file's items are thus kept alongside
                                // the current ones.
                                if (registeredCache != cache && cache != null) {
                                    registeredCache.mergeFrom(cache);
                                }

                                // Registered under currentFilename so a later save writes the
                                // combined items there. With an empty currentFilename,
                                // registerCache ignores the call.
                                cache = registeredCache;

                                // register the merged cache under the current filename
                                registerCache(currentFilename, cache);

                                // delete the merged cache file
                                File datFile = getFileStreamPath(filename);
                                // The merged file lives in the app's files directory via
                                // getFileStreamPath. It is deleted in the background, and the
                                // result is ignored.
                                final String tempPath = datFile.getAbsolutePath();
                                if (datFile.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            // do not broadcast errors --- this is just cleanup
                                        }
                                    });
                                    task.execute(tempPath);
                                }

                                // Marking it not found and dropping its registry entry keep
                                // mergeCacheFile from loading this file a second time.
                                markNotFound(AudioCacheService.this, filename);
                                if (cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }

                                // Bumping the change time makes hasChangesPending true, so the
                                // combined map is saved on the next saveIfChanged.
                                lastChangeTime = System.currentTimeMillis();

                                // broadcast last
                                broadcastLoaded(filename);
                            }
                        }
                    } else {
                        // only accept the cache file that is current
                        if (filename.equals(currentFilename)) {
                            // With merging requested, setCurrentCache finds the map registered for
                            // this file and copies in the current map's items, unless that map is
                            // already the current one.
                            setCurrentCache(filename, true);
                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }

                            // Marks the loaded and merged items as unsaved so they are written
                            // back on the next save.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);
                            // Only this branch clears loadingFilename. The merge branch never set
                            // it.
                            loadingFilename = "";
                        }
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
                // Cancellations are matched against loadingFilename, so a cancelled merge load is
                // ignored here.
                if (filename != null && filename.equals(loadingFilename)) {
                    // broadcast first
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
                // A missing merge file is remembered so mergeCacheFile skips it from now on. A
                // null filename is ignored by markNotFound.
                if (intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.MERGE_AND_DELETE", false)) {
                    // mark the filename to not be merged at a later time
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    // A missing file for the current load is reported as a generic error, and the
                    // load slot is freed.
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.FILENAME");
                // Merge-load errors are dropped silently and, unlike FILE_NOT_FOUND, are not
                // marked, so the merge can be tried again later.
                if (!intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the replies to SET_DOWNLOADED requests sent for downloads whose cache file was not
     * current when they finished.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // KEY holds the source URI and PATH the stored file path, as set by
            // FileDownloaderReceiver.
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    String path = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.PATH");

                    // run any auto-play code before any other processing
                    if (intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY", false)) {
                        // Autoplay runs before the pending check, so it fires even for a source
                        // this instance never tracked.
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // do nothing
                            }
                        }
                    }

                    // Only a pending source gives back its foreground slot. Others still get a
                    // DOWNLOADED broadcast so listeners learn of the stored file.
                    if (isPendingDownload(uri)) {
                        // cleanup any tracking for downloads that are in progress
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // broadcast first
                        broadcastDownloaded(uri, path);

                        // keep track of in-progress downloads to know when to stopForeground()
                        activeDownloads--;
                        // Same countdown as in FileDownloaderReceiver: at 0 the count is clamped,
                        // changes are saved and the notification is removed.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // save pending changes
                            saveIfChanged();
                            stopForeground(true); // hide and remove notification
                        }
                    } else {
                        // always broadcast, even if nothing changed
                        broadcastDownloaded(uri, path);
                    }
                }
            }

            // A cancelled update only releases tracking and the foreground slot, and broadcasts
            // nothing.
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isPendingDownload(uri)) {
                        // cleanup any tracking for downloads that are in progress
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // keep track of in-progress downloads to know when to stopForeground()
                        activeDownloads--;
                        // The countdown clamps at 0 here as well, in case the source was re-added
                        // by a DOWNLOADING broadcast without being counted.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // save pending changes
                            saveIfChanged();
                            stopForeground(true); // hide and remove notification
                        }
                    }
                }
            }

            // A failed update is handled like a cancelled one: tracking and the foreground slot
            // are released, and no error is broadcast.
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isPendingDownload(uri)) {
                        // cleanup any tracking for downloads that are in progress
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // keep track of in-progress downloads to know when to stopForeground()
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // save pending changes
                            saveIfChanged();
                            stopForeground(true); // hide and remove notification
                        }
                    }
                }
            }
        }
    }
}
