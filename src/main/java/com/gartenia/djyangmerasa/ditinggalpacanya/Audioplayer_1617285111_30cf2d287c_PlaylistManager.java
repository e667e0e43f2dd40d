/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * chosen by action string, and reports each outcome as a local broadcast. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static getStatus,
 * isLoading, isExpanding and isSaving helpers can read it from other components. A successful load
 * or expand stores the playlist in the static loadedPlaylist and passes it to AudioService. EXPAND
 * and SAVE work on whatever that field holds, so a LOAD must succeed first. CANCEL is caught on
 * the main thread in onStartCommand.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1617285111_30cf2d287c_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers through the static getter and setter. Here it is
     * written only after a successful load or expand, so a failed or cancelled request keeps the
     * previous playlist.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread. Only CANCEL sets it and nothing here resets it, so it stays true for
     * the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and save, and kept in a field so CANCEL and onDestroy can reach the
     * one in progress.
     */
    private volatile Playlist.PlaylistStore store;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name, so a failure status must
     * be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1617285111_30cf2d287c_PlaylistManager() {
        super("Audioplayer_1617285111_30cf2d287c_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist is accepted
     * however old its stored timestamp is. Without this extra, onHandleIntent would use a one-day
     * default.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent i = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
        i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", fileName);
        i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    /**
     * Returns null with the status left at LOADING when the store reports cancelled or failed. The
     * other null cases set STALE, NOT_FOUND or ERROR_LOADING, and a built playlist sets FRESH and
     * goes to AudioService.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        this.store = new Playlist.PlaylistStore();

        if (this.store != null) {
            try {
                // Captured before load runs, so the age is measured from the request rather than
                // from when reading finished.
                final long now = System.currentTimeMillis();

                this.store.load(this, fileName);

                if (!this.store.isCancelled() && !this.store.isFailed()) {
                    final long age = now - this.store.timestamp;

                    // A timestamp in the future, meaning a negative age, also counts as stale.
                    // Example: with maxAge 86400000 and a timestamp two days old, age is
                    // 172800000, which exceeds maxAge, so STALE is set and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                        this.setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = this.store.toPlaylist(this);

                        this.setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value putStatus wrote, and gives UNKNOWN when there is no STATUS entry. The stored
     * string must be an enum constant name, as putStatus writes, or valueOf throws.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Matches the start of the action and broadcast names and, without the trailing dot, the
     * preferences file name. The extra keys use a shorter prefix and don't start with it.
     */
    public static String getPrefix() {
        return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.";
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, goes straight to ERROR_SAVING. Success sets
     * SAVED and broadcasts PLAYLIST_SAVED, while an IOException falls through to ERROR_SAVING and
     * an error broadcast that carries the file name.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);

            this.store = new Playlist.PlaylistStore(playlist);

            if (this.store == null)
                return;

            try {
                this.store.save(this, fileName);

                this.setStatus(PlaylistStatus.SAVED);

                this.broadcastSaved(fileName);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);

        this.broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay equal.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        this.putStatus("STATUS", status);
    }

    private void broadcastSaved(final String fileName) {
        final Intent i = new Intent();

        i.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", fileName);

        this.broadcastManager.sendBroadcast(i);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call from another component right
                // after this sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Either id extra is left out when it is null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent i = new Intent();

        i.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null)
            i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            i.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        this.broadcastManager.sendBroadcast(i);
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return Audioplayer_1617285111_30cf2d287c_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = Audioplayer_1617285111_30cf2d287c_PlaylistManager.getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = Audioplayer_1617285111_30cf2d287c_PlaylistManager.getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While SAVING the store is not cancelled, so a running save carries on. Otherwise a pending
     * or running store is marked CANCELLED, and the same is done to a pending or running expander.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) {
            if (this.store != null && (this.store.isPending() || this.store.isRunning()))
                this.store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
            this.expander.cancel();

        super.onDestroy();
    }

    /**
     * IntentService calls this on its single worker thread, one intent after another, so LOAD,
     * EXPAND and SAVE never overlap. Only CANCEL, through onStartCommand, reaches them while they
     * run.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
                // Defaults to one day (86400000 ms) when the extra is absent, while
                // createLoadIntent always puts 0.
                final long maxAge = intent.getLongExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // An absent or empty file name fails at once with ERROR_LOADING, before any store
                // is created.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(fileName, maxAge);

                    // Checked after the load finishes, so a cancel that arrived meanwhile
                    // overrides the result. This holds even for a playlist already built and
                    // passed to AudioService, which then is not stored in loadedPlaylist.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast is sent, so a receiver calling
                                // getLoadedPlaylist gets this playlist.
                                Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", fileName);
                                broadcastIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The STATUS extra tells receivers why. It is STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the store reported failure.
                            final Intent notLoadedIntent = new Intent();

                            notLoadedIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", this.status.name());
                            notLoadedIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", fileName);

                            this.broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Works on the playlist a previous load or expand left here. With none, it fails
                // with ERROR_EXPANDING and a broadcast without ids.
                Playlist playlist = Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist;

                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else {
                    final String playlistId = playlist.id;

                    // A missing resource id defaults to 0, for which getStringArray throws
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty-string test, so with the flag set the save
                    // still runs and ends in ERROR_SAVING. An empty name turns the save off.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel seen before work starts ends the request here, before any expander
                    // is built.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = this.getResources();

                        if (resources != null) {
                            // The expander takes the playlist's id and name and copies its folder
                            // and types. expand receives the four resource arrays, and build
                            // produces the new Playlist assigned back to playlist.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                this.expander.folder = playlist.folder;
                                this.expander.types = playlist.types;
                                // Titles and descriptions carry over as well, so only the tracks
                                // of the expanded playlist are new.
                                this.expander.titles = playlist.titles;
                                this.expander.descriptions = playlist.descriptions;
                                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    }

                    // A cancel during expanding wins over a built result. No EXPANDED status is
                    // set, nothing goes to AudioService, and loadedPlaylist keeps the old
                    // playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. loadedPlaylist is
                        // replaced with it only afterwards.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist = playlist;
                            broadcastIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs after the broadcast, so the status moves from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING, and receivers get
                        // PLAYLIST_EXPANDED first.
                        if (saveAfterExpanding)
                            this.savePlaylist(playlist, fileName);
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again itself. With no loaded playlist or no file name,
                // it ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1617285111_30cf2d287c_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME"));
            } else if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_30cf2d287c.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;

                // Unlike onDestroy, this cancels the store even during a save.
                if (this.store != null)
                    this.store.state = Playlist.PlaylistStore.StoreState.CANCELLED;

                if (this.expander != null)
                    this.expander.cancel();

                this.stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent matches it without
        // doing anything.
        return super.onStartCommand(intent, flags, startId);
    }
}
