/*
 * Background worker that loads a stored playlist from a file, expands it with tracks listed in
 * string-array resources, and saves it back, reporting each outcome as a local broadcast. Requests
 * arrive as intents that run one at a time on the IntentService worker thread. LOAD puts its
 * result in the static currentPlaylist, which EXPAND and SAVE then read, so a load must succeed
 * before the other two have anything to work on. Each step records a PlaylistStatus both in a
 * field and in shared preferences, and the static status helpers read it back for other
 * components. CANCEL is handled on the main thread in onStartCommand, which flags the running
 * loader or expander and stops the service.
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

public class Audioplayer_1617285111_a3a22c3a35_PlaylistManager extends IntentService
{
    /**
     * Prefix for action names. Broadcast names are built from it, and so is the preferences file
     * name, which is this prefix with its trailing dot removed.
     */
    private static final String ACTION_PREFIX = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_a3a22c3a35.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_PREFIX = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String PREF_FILE = ACTION_PREFIX.substring (0, ACTION_PREFIX.length() - 1);
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each service instance. LOAD and EXPAND write it, EXPAND and
     * SAVE read it, and other classes reach it through getCurrentPlaylist and setCurrentPlaylist.
     * Broadcasts carry only the playlist id.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * This class only ever sets it to true, so once a cancel arrives, every later LOAD or EXPAND
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store of the latest load or save so that a cancel can reach it; savePlaylist
     * reuses this field.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
     * Without this extra, onHandleIntent would use one day.
     */
    static Intent createLoadIntent (final Context context, final String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1617285111_a3a22c3a35_PlaylistManager.class);
        intent.putExtra (EXTRA_FILENAME, filename);
        intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1617285111_a3a22c3a35_PlaylistManager()
    {
        super ("Audioplayer_1617285111_a3a22c3a35_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance (this);
    }

    /**
     * Cancel is handled here rather than in onHandleIntent because IntentService queues intents
     * and runs them one by one, so a queued cancel would run only after the work it is meant to
     * stop. Cancel intents still go to super and later reach onHandleIntent, which ignores them.
     */
    @Override
    public int onStartCommand (final Intent intent, final int flags, final int startId)
    {
        if (    (intent != null) &&
                ACTION_CANCEL.equals (intent.getAction()))
        {
            cancelled = true;

            if (loader != null) loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
            if (expander != null) expander.cancel();

            // stopSelf leads to onDestroy, which cancels whatever is still pending or running.
            stopSelf();
        }

        return super.onStartCommand (intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left running on destroy, because loader also holds the store used
        // for saving; pending or running loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (final Intent intent)
    {
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals (action))
        {
            setStatus (PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra (EXTRA_FILENAME);
            // The default applies only when the extra is absent: 1000 * 60 * 60 * 24 = 86,400,000
            // ms, one day, computed in long arithmetic because of the cast.
            final long maxAgeMillisecs = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, (long) 1000 * 60 * 60 * 24);

            if ((filename == null) || ("".equals (filename)))
            {
                setStatus (PlaylistStatus.ERROR_LOADING);
                broadcastError (filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist (filename, maxAgeMillisecs);

            // Cancellation is checked after loading returns, so a cancelled load is reported as
            // CANCELLED_LOADING through the error broadcast rather than as NOT_LOADED.
            if (    cancelled ||
                    ((loader != null) && loader.isCancelled()) ||
                    ((expander != null) && expander.isCancelled()))
            {
                setStatus (PlaylistStatus.CANCELLED_LOADING);
                broadcastError (filename, null);
                return;
            }

            // With no cancellation, a null playlist carries in its STATUS extra whatever
            // loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the store
            // reported failure.
            if (playlist == null)
            {
                final Intent not_loaded_intent = new Intent();
                not_loaded_intent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
                not_loaded_intent.addCategory (Intent.CATEGORY_DEFAULT);
                not_loaded_intent.putExtra (EXTRA_STATUS, status.name());
                not_loaded_intent.putExtra (EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast (not_loaded_intent);
                return;
            }

            if (playlist != null)
            {
                final Intent intent_loaded = new Intent();
                intent_loaded.setAction (BROADCAST_PLAYLIST_LOADED);
                intent_loaded.addCategory (Intent.CATEGORY_DEFAULT);
                // Set before the broadcast goes out, so a receiver that calls getCurrentPlaylist
                // with the id it gets sees this playlist.
                currentPlaylist = playlist;
                intent_loaded.putExtra (EXTRA_FILENAME, filename);
                intent_loaded.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                broadcaster.sendBroadcast (intent_loaded);
            }
        }
        else if (ACTION_EXPAND.equals (action))
        {
            setStatus (PlaylistStatus.EXPANDING);

            // Reads the playlist loaded earlier; if no LOAD has succeeded, EXPAND ends with
            // ERROR_EXPANDING.
            final Playlist loadedPlaylist = currentPlaylist;
            Playlist expandedPlaylist = null;

            if (loadedPlaylist == null)
            {
                setStatus (PlaylistStatus.ERROR_EXPANDING);
                broadcastError (null, null);
                return;
            }

            final String playlistId = loadedPlaylist.id;

            // Each id defaults to 0 when its extra is missing. 0 is not a valid resource id and
            // getStringArray throws Resources.NotFoundException for it, so callers must supply all
            // four.
            final int filesArrayResId = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
            final int titlesArrayResId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
            final int descriptionsArrayResId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int tracktypesArrayResId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra (EXTRA_FILENAME);
            // A null filename passes the empty check, because "".equals(null) is false, so saving
            // can still be requested; savePlaylist then rejects the null name with ERROR_SAVING.
            final boolean saveAfterExpanding = (! "".equals (filename)) && intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled)
            {
                setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError (null, loadedPlaylist.id);
                return;
            }
            else if (loadedPlaylist != null)
            {
                final Resources resources = getResources();

                if (resources != null)
                {
                    expander = new Playlist.PlaylistExpander (loadedPlaylist.id, loadedPlaylist.name);

                    if (expander != null)
                    {
                        final String[] files = resources.getStringArray (filesArrayResId);
                        final String[] titles = resources.getStringArray (titlesArrayResId);
                        final String[] descriptions = resources.getStringArray (descriptionsArrayResId);
                        final String[] tracktypes = resources.getStringArray (tracktypesArrayResId);

                        // The expander starts from the loaded playlist's folder, types, titles and
                        // descriptions, and expand then adds the resource arrays.
                        expander.folder = loadedPlaylist.folder;
                        expander.types = loadedPlaylist.types;
                        expander.titles = loadedPlaylist.titles;
                        expander.descriptions = loadedPlaylist.descriptions;

                        expandedPlaylist = expander.expand (files, titles, descriptions, tracktypes).build();
                    }
                }
            }

            // A cancel that arrives during expand is reported here even when a playlist was
            // built.
            if ((expander != null) && expander.isCancelled())
            {
                setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError (null, playlistId);
                return;
            }

            if (expandedPlaylist == null)
            {
                setStatus (PlaylistStatus.ERROR_EXPANDING);
                broadcastError (null, playlistId);
                return;
            }

            setStatus (PlaylistStatus.EXPANDED);
            // AudioService is told before the broadcast and before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded (expandedPlaylist);

            if (expandedPlaylist != null)
            {
                final Intent intent_expanded = new Intent();
                intent_expanded.setAction (BROADCAST_PLAYLIST_EXPANDED);
                intent_expanded.addCategory (Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist;
                intent_expanded.putExtra (EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcaster.sendBroadcast (intent_expanded);
            }

            // Saving runs only after the expanded broadcast, and its outcome arrives as a separate
            // SAVED or ERROR broadcast.
            if (saveAfterExpanding) savePlaylist (expandedPlaylist, filename);
        }
        else if (ACTION_SAVE.equals (action))
        {
            setStatus (PlaylistStatus.SAVING);

            // Saves whatever currentPlaylist holds; a null playlist gives ERROR_SAVING.
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra (EXTRA_FILENAME);
            savePlaylist (playlist, filename);
        }
        else if (ACTION_CANCEL.equals (action))
        {
            //
            // Not handling here, but in the onStartCommand() method
            //
        }
    }

    /**
     * Keeps the field, used for broadcast extras, and the stored preference, read by getStatus, in
     * step.
     */
    private void setStatus (final PlaylistStatus status)
    {
        this.status = status;
        putStatus (PREF_STATUS, status);
    }

    /**
     * The STATUS extra takes the current status field, so setStatus must run first for the
     * broadcast to name the right error.
     */
    private void broadcastError (final String filename, final String playlistId)
    {
        final Intent intent_error = new Intent();
        intent_error.setAction (BROADCAST_ERROR);
        intent_error.addCategory (Intent.CATEGORY_DEFAULT);
        intent_error.putExtra (EXTRA_STATUS, status.name());
        if (filename != null) intent_error.putExtra (EXTRA_FILENAME, filename);
        if (playlistId != null) intent_error.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast (intent_error);
    }

    private Playlist loadPlaylist (final String filename, final long maxAgeMillisecs)
    {
        loader = new Playlist.PlaylistStore();
        if (loader == null) return null;

        Playlist playlist = null;

        try
        {
            // The time is taken before loading, so time spent reading the file does not add to the
            // age.
            final long now_millis = System.currentTimeMillis();
            loader.load (this, filename);

            // A cancelled or failed load returns null without setting a new status, so the status
            // stays LOADING.
            if (loader.isCancelled() || loader.isFailed())
            {
                return playlist;
            }

            // Example: with the one-day default and a timestamp two days old, the age is
            // 172,800,000 ms, which exceeds 86,400,000, so the result is STALE. A timestamp 5 s in
            // the future gives -5,000 and is also STALE.
            final long age_millis = now_millis - loader.timestamp;

            // A positive max age rejects files that are too old or dated in the future
            if (    (maxAgeMillisecs > 0) && ((age_millis < 0) || (age_millis > maxAgeMillisecs)))
            {
                setStatus (PlaylistStatus.STALE);
                return playlist;
            }

            playlist = loader.toPlaylist (this);
            setStatus (PlaylistStatus.FRESH);

            // AudioService hears of the playlist here, before onHandleIntent stores it in
            // currentPlaylist and broadcasts it.
            AudioService.onPlaylistLoaded (playlist);
        }
        catch (final FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException, so this catch must come before
            // the general one to give NOT_FOUND instead of ERROR_LOADING.
            setStatus (PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            setStatus (PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist (final Playlist playlist, final String filename)
    {
        if (    (playlist == null) ||
                (filename == null) ||
                "".equals (filename))
        {
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
            return;
        }

        // Set again because the expand path arrives here with status EXPANDED.
        setStatus (PlaylistStatus.SAVING);

        // Stored in loader so that a cancel during the save marks this store cancelled; onDestroy
        // leaves it alone while the status is SAVING.
        loader = new Playlist.PlaylistStore (playlist);
        if (loader == null) return;

        try
        {
            loader.save (this, filename);
            setStatus (PlaylistStatus.SAVED);
            broadcastPlaylistSaved (filename);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        }
    }

    private void broadcastPlaylistSaved (final String filename)
    {
        final Intent intent = new Intent();
        intent.setAction (BROADCAST_PLAYLIST_SAVED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast (intent);
    }

    private void putStatus (final String key, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences (PREF_FILE, Context.MODE_PRIVATE);
        if (prefs == null) return;
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putString (key, status.name());
        // commit writes synchronously, so getStatus in another component sees the new value as
        // soon as setStatus returns.
        editor.commit();
    }

    static PlaylistStatus getStatus (final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences (PREF_FILE, Context.MODE_PRIVATE);
        if (prefs == null) return status;

        // Only putStatus writes this key, always with an enum name, so valueOf finds a constant; a
        // missing key gives UNKNOWN.
        status = prefs.contains (PREF_STATUS) ? PlaylistStatus.valueOf (prefs.getString (PREF_STATUS, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist (final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the stored status, not the live field, so they work without a service
     * instance and report the last status written, which persists after the service stops.
     */
    static boolean isExpanding (final ContextWrapper contextWrapper)
    {
        return (getStatus (contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding (final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = getStatus (contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding (final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = getStatus (contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    public static String getActionPrefix()
    {
        return Audioplayer_1617285111_a3a22c3a35_PlaylistManager.ACTION_PREFIX;
    }
}
