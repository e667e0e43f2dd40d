/*
 * Runs playlist work on a background worker, one queued request at a time: LOAD reads a stored
 * playlist and checks its age, EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and SAVE writes a playlist to a file. onHandleIntent dispatches each
 * request, and results go out as local broadcasts (loaded, not loaded, expanded, saved or error).
 * Each phase change goes through setStatus, which keeps the status in a field and in shared
 * preferences so the static helpers can read it from other components. The static currentPlaylist
 * is the input to EXPAND and SAVE, and it is replaced whenever a loaded or expanded playlist is
 * broadcast.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1617285110_1e67eb9799_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance in the process; set by the loaded and
     * expanded broadcasts and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written by CANCEL in onStartCommand on the main thread and read by onHandleIntent on the
     * worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * The expander and store in flight are kept in fields so that CANCEL and onDestroy, on the
     * main thread, can reach them; loader holds the store for both loading and saving.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistStore loader;
    /**
     * broadcastError and broadcastPlaylistNotLoaded put this status's name in their STATUS extra,
     * so the status must be set before either is called.
     */
    private volatile PlaylistStatus status;

    /**
     * Action strings are this prefix plus "action.LOAD" and so on, and they must match the full
     * literals compared in onStartCommand and onHandleIntent.
     */
    public static String getActionPrefix() {
        return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.";
    }

    public Audioplayer_1617285110_1e67eb9799_PlaylistManager() {
        super(Audioplayer_1617285110_1e67eb9799_PlaylistManager.class.getSimpleName());
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running store is marked cancelled unless the status is SAVING, so a save
        // that is in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the job that is running.
        if (intent != null && "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued and reaches onHandleIntent, which does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
                // With no extra the limit is one day; createLoadIntent sends 0, which accepts a
                // playlist of any age.
                long maxAgeMillis = intent.getLongExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                // Cancellation is checked only after loadPlaylist returns, and it is reported as
                // CANCELLED_LOADING even if a playlist was read.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                // A null playlist means stale, not found, failed or an I/O error; the status that
                // loadPlaylist set goes out in the not-loaded broadcast.
                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, playlistFilename);
                } else {
                    broadcastPlaylistNotLoaded(playlistFilename);
                }
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String oldPlaylistId = oldPlaylist.id;
                // Each ID defaults to 0, so the intent must carry all four string-array resource
                // IDs.
                int fileResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID", 0);
                int titleResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int itemTypeResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String saveFilename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
                // A null filename still passes this test when the flag is set; savePlaylist then
                // rejects it with ERROR_SAVING and an error broadcast.
                boolean shouldSavePlaylist = !"".equals(saveFilename) && intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expandedPlaylist = null;
                if (!this.cancelled) {
                    if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander is stored in the field before expanding, so a
                            // CANCEL that arrives during expand reaches it.
                            this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                            if (this.expander != null) {
                                String[] filenames = resources.getStringArray(fileResId);
                                String[] titles = resources.getStringArray(titleResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] itemTypes = resources.getStringArray(itemTypeResId);
                                this.expander.folder = oldPlaylist.folder;
                                this.expander.types = oldPlaylist.types;
                                this.expander.titles = oldPlaylist.titles;
                                this.expander.descriptions = oldPlaylist.descriptions;
                                // The expander starts from the old playlist's id, name, folder,
                                // types, titles and descriptions, and then takes the four resource
                                // arrays.
                                expandedPlaylist = this.expander.expand(filenames, titles, descriptions, itemTypes).build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                // The expander is null only when resources is null; expandedPlaylist then stays
                // null and the request ends as ERROR_EXPANDING.
                if (this.expander == null || !this.expander.isCancelled()) {
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist also goes out in the broadcast, which makes it
                        // current.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        // The save runs after the expanded broadcast, so the status goes from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (shouldSavePlaylist) {
                            savePlaylist(expandedPlaylist, saveFilename);
                            return;
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylistId);
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; a null playlist or a missing filename ends
                // as ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME"));
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Loads with a new store and returns the playlist only when it is neither cancelled nor failed
     * and is young enough; in every other case it returns null, with the status set to STALE,
     * NOT_FOUND or ERROR_LOADING, or left at LOADING after a cancelled or failed load.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistStore();
        if (this.loader != null) {
            // FileNotFoundException is caught before IOException because it is a subclass, so a
            // missing file is reported as NOT_FOUND and not as ERROR_LOADING.
            try {
                // The time is taken before the load, so the time spent reading does not count
                // toward the file's age.
                long curTimeMillis = System.currentTimeMillis();
                this.loader.load(this, playlistFilename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // For example, a timestamp 90,000 ms before curTimeMillis with a limit of
                    // 60,000 gives STALE; a timestamp later than curTimeMillis gives a negative
                    // age, which is STALE unless the limit is zero or less.
                    long fileAge = curTimeMillis - this.loader.timestamp;
                    // a max age of zero or less accepts a playlist of any age
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        playlist = this.loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, but currentPlaylist changes
                        // only later, in broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Requires a playlist and a non-empty filename; otherwise it reports ERROR_SAVING without
     * touching any file.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Wrapping the playlist in a new store replaces the loader field, and onDestroy does not
        // cancel this store while the status is SAVING.
        this.loader = new Playlist.PlaylistStore(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(playlistFilename, null);
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String playlistFilename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist
            // sees the new playlist.
            currentPlaylist = playlist;
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", playlistFilename);
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", playlistFilename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name, plus the filename and playlist id only when they are
     * non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", this.status.name());
        if (playlistFilename != null) {
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", this.status.name());
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", playlistFilename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
     * value.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences settings;
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        if (!((settings = context.getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_1e67eb9799.PlaylistManager", Context.MODE_PRIVATE)) == null || !settings.contains("STATUS"))) {
            return PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isExpanding(ContextWrapper context) {
        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The action is built from getActionPrefix, so it equals the LOAD literal in onHandleIntent; a
     * max age of 0 accepts a stored playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1617285110_1e67eb9799_PlaylistManager.class);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
}
