/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * while a cancel request is caught in onStartCommand on the main thread and flags the running
 * store or expander. Each step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, so the static getStatus and is* helpers can report progress to other
 * components. The static loadedPlaylist hands results between requests: load and expand store into
 * it before broadcasting, and expand and save read from it. Outcomes go out as local broadcasts
 * carrying the filename, playlist id or status name.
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

public class Audioplayer_Service_PlaylistManager extends IntentService
{
    public static final String ACTION_LOAD = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager.action.CANCEL";

    /**
     * Common start of the BROADCAST_* names, returned by getActionPrefix; the ACTION_* strings
     * begin with the same text.
     */
    private static final String ACTION_PREFIX =
            "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager.";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Allowed age of the stored playlist in milliseconds; a value of 0 or less switches off the
     * age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS = "STATUS";

    private static final String PREFS_NAME = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_6934a01283.PlaylistManager";

    /**
     * Set only by a CANCEL in onStartCommand and never cleared here, so once true every later load
     * or expand handled by this instance ends as cancelled; volatile because the main thread
     * writes it and the worker thread reads it.
     */
    private volatile boolean cancelled;

    /**
     * Store of the most recent load or save; onStartCommand and onDestroy set its state to
     * CANCELLED from the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistStore loader;

    /**
     * Expander of the most recent EXPAND; it stays set afterwards, so its cancelled state is still
     * checked by later LOAD requests in this instance.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Shared by all instances and callers: written by setLoadedPlaylist and the loaded and
     * expanded broadcasts, read by EXPAND, SAVE and getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * The persisted copy written by setStatus is what the static queries read; this field feeds
     * onDestroy and the EXTRA_STATUS of broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_Service_PlaylistManager()
    {
        super("Audioplayer_1617285110_6934a01283_PlaylistManager");
    }

    /**
     * A maximum age of 0 means loadPlaylist accepts the stored file however old it is.
     */
    static Intent buildLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Reads filename through a new PlaylistStore and converts it only when it is not cancelled,
     * not failed and not too old; success sets FRESH and notifies AudioService, while every other
     * path returns null, leaving the status at LOADING when the store reports cancelled or failed.
     * It does not set loadedPlaylist; the caller's loaded broadcast does.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistStore();

        if (loader != null)
        {
            try
            {
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (loader.isCancelled() || loader.isFailed())
                {
                    playlist = null;
                }
                else
                {
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // now, the age exceeds the limit and the status becomes STALE with a null
                    // result; a timestamp after now gives a negative age, which is also STALE.
                    final long fileAgeMillis = now - loader.timestamp;

                    if ((maxAgeMillis > 0) &&
                            ((fileAgeMillis < 0) || (fileAgeMillis > maxAgeMillis)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (final FileNotFoundException e)
            {
                // Caught ahead of IOException, which it extends, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last value written by any instance, even
     * after the service stopped; UNKNOWN when the key is absent, and Enum.valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(final ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(STATUS))
        {
            status = PlaylistStatus
                    .valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /*
     * Returns the action prefix (i.e. common string at beginning of all actions and broadcasts).
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(final Playlist playlist)
    {
        Audioplayer_Service_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast;
     * otherwise the status moves to SAVING, then to SAVED with a saved broadcast, or to
     * ERROR_SAVING when save throws IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if ((playlist == null) || (filename == null) || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing loader lets a CANCEL reach this save, though onDestroy leaves it alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistStore(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    static boolean isExpanding(final ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every status change in this class goes through here, keeping the field and the persisted
     * copy in step.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        writeStatus(STATUS, status);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        /*
         * In case we're being killed.
         */
        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) &&
                (loader.isPending() || loader.isRunning()))
        {
            // Skipped while the status is SAVING, so a store that is writing a file is not flagged
            // during teardown.
            loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }
        // An expander still pending or running is cancelled whatever the status.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Runs on the main thread as the intent arrives, before it is queued, so a CANCEL can flag
        // work the worker thread is already doing.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            /*
             * Stop any work at best possible opportunity.
             */
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on, so it is queued and later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        Playlist playlist = null;

        if (intent != null)
        {
            final String intentAction = intent.getAction();

            if (ACTION_LOAD.equals(intentAction))
            {
                // Written before the filename check, so a missing name moves from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24L * 60L * 60L * 1000L));

                if ((filename != null) && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation may come from the CANCEL flag, the store, or an expander left
                    // from an earlier EXPAND; any of them discards the result.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled()))
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        // With no cancellation, a null result is reported as not loaded, carrying
                        // the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the store failed.
                        if (playlist == null)
                        {
                            final Intent localIntent =
                                    new Intent();

                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        else
                        {
                            broadcastPlaylistLoaded(playlist, filename);
                        }
                    }
                }
                else
                {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(intentAction))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so a setLoadedPlaylist call during expansion does not change the
                // playlist being expanded.
                final Playlist original = loadedPlaylist;
                final String originalPlaylistId;

                if (original != null)
                {
                    originalPlaylistId = original.id;
                    // Missing resource ids default to 0, for which getStringArray throws
                    // Resources.NotFoundException, not caught in this method.
                    final int filesId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Example: an empty filename gives false; a null filename with the flag true
                    // gives true, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpansion =
                            !"".equals(filename) && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    }
                    else if (original != null)
                    {
                        final Resources resources =
                                getResources();

                        if (resources != null)
                        {
                            // Stored in the field before expanding, so a CANCEL or onDestroy
                            // during expand can cancel it.
                            expander = new Playlist.PlaylistExpander(original.id, original.name);

                            if (expander != null)
                            {
                                final String[] files =
                                        resources.getStringArray(filesId);
                                final String[] titles =
                                        resources.getStringArray(titlesId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsId);
                                final String[] trackTypes =
                                        resources.getStringArray(typesId);

                                // The expanded playlist keeps the original's folder, types, titles
                                // and descriptions.
                                expander.folder = original.folder;
                                expander.types = original.types;
                                expander.titles = original.titles;
                                expander.descriptions = original.descriptions;

                                playlist =
                                        expander.expand(files, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                    else
                    {
                        playlist = null;
                    }

                    // A cancel that arrived during expand discards the result and returns without
                    // the expanded broadcast or the save.
                    if ((expander != null) && expander.isCancelled())
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    }

                    if (playlist != null)
                    {
                        // EXPANDED is written before the broadcast and the optional save, which
                        // then moves the status to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the expanded playlist, which
                        // broadcastPlaylistExpanded stores and announces.
                        AudioService.onPlaylistExpanded(playlist);

                        broadcastPlaylistExpanded(playlist);

                        if (saveAfterExpansion)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                }
                else
                {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(intentAction))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds now; when it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(intentAction))
            {
                /*
                 * Cancellation is handled in onStartCommand().
                 */
            }
        }
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    /**
     * loadedPlaylist is set before sendBroadcast, so a receiver calling getLoadedPlaylist sees the
     * new playlist; a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String fileName)
    {
        if (playlist != null)
        {
            final Intent localIntent =
                    new Intent();

            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            localIntent.putExtra(EXTRA_FILENAME, fileName);
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(localIntent);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist playlist)
    {
        if (playlist != null)
        {
            final Intent localIntent =
                    new Intent();

            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(localIntent);
        }
    }

    private void broadcastPlaylistSaved(final String fileName)
    {
        final Intent localIntent =
                new Intent();

        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        localIntent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * EXTRA_STATUS comes from the status field, so every caller sets the failure status first;
     * filename and playlist id are attached only when not null.
     */
    private void broadcastError(final String fileName, final String playlistId)
    {
        final Intent localIntent = new Intent();

        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
        {
            localIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null)
        {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * commit writes synchronously, so the status is stored before setStatus returns and before any
     * following broadcast.
     */
    private void writeStatus(final String name, final PlaylistStatus status)
    {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }
}
