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

/**
 * IntentService runs onHandleIntent one intent at a time on a single worker thread, so load,
 * expand and save never overlap; the status, loader and expander fields are volatile because
 * onStartCommand and onDestroy touch them from the main thread.
 */
public class Audioplayer_1617285110_e1fb381551_PlaylistManager extends IntentService {

    /** Prefix for intent actions and broadcasts. */
    private static final String PREFIX =
        "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_e1fb381551.PlaylistManager.";
    
    /** Prefix for intent extras. */
    private static final String EXTRA_PREFIX =
        "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.";
    
    /** Name of the shared preferences where the status is stored. */
    private static final String PREFS_NAME =
        "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_e1fb381551.PlaylistManager";
    
    /** Shared preferences key of the status. */
    private static final String STATUS_KEY = "STATUS";
    
    /** Action for loading a playlist. */
    private static final String ACTION_LOAD = 
        PREFIX + "action.LOAD";
    
    /** Action for expanding a playlist. */
    private static final String ACTION_EXPAND = 
        PREFIX + "action.EXPAND";
        
    /** Action for saving a playlist. */
    private static final String ACTION_SAVE = 
        PREFIX + "action.SAVE";
    
    /** Action to cancel loading/saving/expanding a playlist. */
    private static final String ACTION_CANCEL = 
        PREFIX + "action.CANCEL";
    
    /** Extra for storing the playlist filename. */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    
    /** Extra for storing the playlist id. */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    
    /** Extra for storing the files resource array id. */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    
    /** Extra for storing the titles resource array id. */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    
    /** Extra for storing the descriptions resource array id. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    
    /** Extra for storing the track types resource array id. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    
    /** 
     * Extra for whether the playlist should be saved after expanding 
     * (will take the value {@code true} or {@code false}).
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    
    /** Extra for storing the status of loading/saving/expanding the playlist. */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    
    /** Extra for storing the maximum age of the playlist file in milliseconds. */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    
    /** 
     * Broadcast action to indicate an error loading, saving or expanding a playlist 
     * (see EXTRA_STATUS). 
     */ 
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    
    /** Broadcast action to indicate that a playlist was loaded. */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    
    /** Broadcast action to indicate that a playlist was not loaded. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /** Broadcast action to indicate that a playlist was expanded. */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        PREFIX + "broadcast.PLAYLIST_EXPANDED";
    
    /** Broadcast action to indicate that a playlist was saved. */
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    
    /** The current playlist. */
    private static Playlist currentPlaylist;
    
    /** Local broadcast manager. */
    private LocalBroadcastManager localBroadcastManager;
    
    /** The status of loading/saving/expanding a playlist. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Used to load/save the playlist. */
    private volatile Playlist.PlaylistStore loader;
    
    /** Used to expand the playlist. */
    private volatile Playlist.PlaylistExpander expander;
    
    /** Whether loading/saving/expanding the playlist was cancelled. */
    private volatile boolean cancelled;
    
    
    /**
     * {@inheritDoc}
     */
    public Audioplayer_1617285110_e1fb381551_PlaylistManager() {
        
        // The name given to super names the worker thread.
        super("Audioplayer_1617285110_e1fb381551_PlaylistManager");
        
    } // end of PlaylistManager()
        
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        
        super.onCreate();
        
        // Results are sent only through this local broadcast manager, so receivers must register
        // with it and not with the context.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
    } // end of onCreate() method
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        
        // Stop a running load (but not a save)
        if ((status != PlaylistStatus.SAVING) && (loader != null) && 
            (loader.isRunning() || loader.isPending())) {
            // A save is left to finish so that a half-written playlist file is not left behind
            // when the service is destroyed.
            loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }
        
        // Stop a running expansion
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            // An expansion can always be dropped, since its result is only held in memory until
            // saved.
            expander.cancel();
        }
        
        super.onDestroy();
        
    } // end of onDestroy() method
        
    
    /**
     * Load/save a playlist in a background thread. 
     * 
     * @param intent The intent for the service. The action and any extra information should be
     *               set for the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // A restarted service can receive a null intent; in that case nothing is done.
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                
                // The status is written to shared preferences before any work, so readStatus in
                // other components sees LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // The default maximum age is one day; zero or less means the playlist is
                // loaded regardless of its age
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                    86400000L);
                
                // A null or empty filename is reported as ERROR_LOADING without touching the
                // store.
                if ((filename != null) && ! "".equals(filename)) {
                    
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    
                    // Cancellation is checked after loading because onStartCommand can set the
                    // flags from the main thread at any moment during the load.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The error broadcast carries the status just set, so receivers can tell a
                        // cancel from a failure.
                        broadcastError(filename, null);
                        
                    } else if (playlist != null) {
                            
                        // This repeats the outer null check and is always true here.
                        if (playlist != null) {
    
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The loaded playlist becomes the current playlist
                            Audioplayer_1617285110_e1fb381551_PlaylistManager.currentPlaylist = playlist;
                            
                            // The filename lets receivers match the result to the load they asked
                            // for.
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, 
                                filename);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            
                            // Broadcast locally
                            localBroadcastManager.sendBroadcast(playlistLoadedIntent);
                            
                        }
                        
                    } else {
                        
                        // A null playlist here means the file was stale, missing or unreadable;
                        // the status set by loadPlaylist tells which, for example STALE when the
                        // file is older than maxAge.
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        
                        localBroadcastManager.sendBroadcast(errorIntent);
                        
                    }
                    
                } else {
                    
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    
                }
                    
            } else if (ACTION_EXPAND.equals(action)) {
                
                setStatus(PlaylistStatus.EXPANDING);
                
                // The static field is read once into a local, so a concurrent setCurrentPlaylist
                // cannot change which playlist is expanded midway.
                final Playlist current = Audioplayer_1617285110_e1fb381551_PlaylistManager.currentPlaylist;
                
                if (current != null) {
                    
                    String expandedId = current.id;
                    
                    // Zero is the default for a missing id; getStringArray then fails with
                    // Resources.NotFoundException, so all four ids must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist later rejects it and
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (! "".equals(filename)) && 
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    Playlist expanded = null;
                    
                    // A cancel that arrived before expansion began is reported without building an
                    // expander.
                    if (cancelled) {
                        
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                        
                    } else if (current != null) {
                        
                        final Resources resources = getResources();
                        
                        if (resources != null) {
                            
                            // The expander is stored in the field so that onStartCommand and
                            // onDestroy can cancel it while tracks are added.
                            expander = new Playlist.PlaylistExpander(current.id,
                                current.name);
                            
                            if (expander != null) {
                        
                                // Read the track arrays from the resources
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = 
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = 
                                    resources.getStringArray(trackTypesResId);
                                // The new playlist keeps the metadata of the current one; only the
                                // tracks change.
                                expander.folder = current.folder;
                                expander.types = current.types;
                                expander.titles = current.titles;
                                expander.descriptions = current.descriptions;
                                
                                // The four arrays are passed in step, so the item at one index in
                                // each describes one track.
                                expanded = expander.expand(files, titles, 
                                    descriptions, trackTypes).build();
                                
                            }
                            
                        }
                        
                    }
                    
                    // Checked after expanding, because a cancel from the main thread may have hit
                    // while tracks were added.
                    if ((expander != null) && expander.isCancelled()) {
                        
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedId);
                        
                    } else if (expanded != null) {
                        
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // The audio service is told about the playlist before it is replaced as
                        // current.
                        AudioService.onPlaylistExpanded(expanded);
                    
                        if (expanded != null) {
    
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The expanded playlist becomes the current playlist
                            Audioplayer_1617285110_e1fb381551_PlaylistManager.currentPlaylist = expanded;
                            
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            
                            // Broadcast locally
                            localBroadcastManager.sendBroadcast(expandedIntent);
                            
                        }
                        
                        // Save after expanding if necessary
                        if (saveAfterExpanding) {
                            
                            // The expanded playlist is saved, not the one loaded before;
                            // savePlaylist sets its own SAVING and result status.
                            savePlaylist(expanded, filename);
                            
                        }
                        
                    } else {
                        
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedId);
                        
                    }
                    
                } else {
                    
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                
                setStatus(PlaylistStatus.SAVING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // Saving with no current playlist is reported as ERROR_SAVING by savePlaylist.
                savePlaylist(Audioplayer_1617285110_e1fb381551_PlaylistManager.currentPlaylist, filename);
                
            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand()
                
            }
            
        }
        
    } // end of onHandleIntent() method
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // onStartCommand runs on the main thread, so a cancel takes effect while the worker is
        // still busy, not after the queue drains.
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                
                // Try to cancel as soon as possible
                cancelled = true;
                
                if (loader != null) {
                    
                    loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                    
                }
                
                if (expander != null) {
                    
                    expander.cancel();
                    
                }
                
                // stopSelf also triggers onDestroy, which stops any loader or expander again.
                stopSelf();
                
            }
            
        }
        
        // The cancel intent is still queued to onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
        
    } // end of onStartCommand() method
    
    
    /**
     * <p>Creates an Intent to load a playlist. Call this to obtain the Intent to pass to the
     * service.
     * </p>
     * 
     * @param context The context.
     * @param filename The name of the playlist file. 
     * @return An intent to be passed to the PlaylistManager service (using
     *         {@code startService(Intent)}).
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        
        // Passing the service class makes the intent explicit, so only this service receives it.
        final Intent intent = new Intent(ACTION_LOAD, null, context, 
            Audioplayer_1617285110_e1fb381551_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        
        // Zero means load the playlist regardless of when it was last modified
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
        
    } // end of createLoadIntent() method
    
    
    /**
     * Read the status of loading/saving/expanding a playlist.
     * 
     * @param contextWrapper Used to get the shared preferences (where the status is stored).
     * @return The status.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
        
        // Without a stored status UNKNOWN is returned; valueOf throws if the stored name is not a
        // PlaylistStatus constant.
        if ((prefs != null) && prefs.contains(STATUS_KEY)) {
        
            final String statusName = prefs.getString(STATUS_KEY, 
                PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
            
        }
        
        return status;
        
    } // end of readStatus() method
    
    
    /**
     * Checks if the playlist is loading or expanding.
     * 
     * @param contextWrapper Used to get the shared preferences (where the status is stored).
     * @return true if the playlist is loading or expanding, false otherwise.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        
        final PlaylistStatus status = readStatus(contextWrapper);
        
        final boolean yes = (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);
        
        return yes;
        
    } // end of isLoadingOrExpanding() method
    
    
    /**
     * Checks if the playlist is saving or expanding.
     * 
     * @param contextWrapper Used to get the shared preferences (where the status is stored).
     * @return true if the playlist is saving or expanding, false otherwise.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        
        final PlaylistStatus status = readStatus(contextWrapper);
        
        final boolean yes = (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);
        
        return yes;
        
    } // end of isSavingOrExpanding() method
    
    
    /**
     * Checks if the playlist is expanding.
     * 
     * @param contextWrapper Used to get the shared preferences (where the status is stored).
     * @return true if the playlist is expanding, false otherwise.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        
        final PlaylistStatus status = readStatus(contextWrapper);
        
        final boolean yes = (status == PlaylistStatus.EXPANDING);
        
        return yes;
        
    } // end of isExpanding() method
    
    
    /**
     * Saves the playlist in a background thread. 
     * 
     * @param playlist The playlist.
     * @param filename The name of the file to save to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        
        boolean saved = false;
        
        if ((playlist != null) && (filename != null) && ! "".equals(filename)) {
            
            setStatus(PlaylistStatus.SAVING);
            
            // The store is kept in the loader field so onDestroy can see a save is running and
            // leave it alone.
            loader = new Playlist.PlaylistStore(playlist);
            
            if (loader != null) {
            
                try {
                    
                    loader.save(this, filename);
                    saved = true;
                    
                    setStatus(PlaylistStatus.SAVED);
                    
                    broadcastPlaylistSaved(filename);
                    
                } catch (IOException e) {
                    
                    // The failure is only logged here; the status and error broadcast are set
                    // below because saved stays false.
                    e.printStackTrace();
                    
                }
                
            }
            
        }
        
        if ( ! saved) {
            
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            
        }
        
    } // end of savePlaylist() method
    
    
    /**
     * Load the playlist in a background thread.
     * 
     * @param filename The name of the playlist to load.
     * @param maxAgeMillisecs The maximum age of the playlist file (zero or less for no limit).
     * @return The playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        
        Playlist playlist = null;
        
        loader = new Playlist.PlaylistStore();
        
        if (loader != null) {
            
            try {
                
                // The time is taken before opening the file so the age is measured from when
                // loading began.
                final long now = System.currentTimeMillis();
                
                loader.load(this, filename);
                
                if (! loader.isCancelled() && ! loader.isFailed()) {
                    
                    // Only use the loaded playlist if it is not too old
                    final long timeSinceLastModifiedMillisecs = 
                        now - loader.timestamp;
                    
                    // A negative age means the file time lies in the future and is also treated as
                    // too old. Example: maxAge 86400000 and a file modified 90000000 ms ago is
                    // STALE.
                    final boolean tooOld = (maxAgeMillisecs > 0L) && 
                        ((timeSinceLastModifiedMillisecs < 0L) ||
                            (timeSinceLastModifiedMillisecs > maxAgeMillisecs));
                    
                    if (tooOld) {
                        
                        setStatus(PlaylistStatus.STALE);
                        
                    } else {
                    
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // The audio service is told before the playlist is returned and broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                        
                    }
                    
                }
                
            } catch (FileNotFoundException e) {
                
                // This catch must come before IOException, its superclass, or a missing file would
                // report ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException e) {
                
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                
            }
            
        }
        
        return playlist;
        
    } // end of loadPlaylist() method
    
    
    /**
     * Sets the status and stores it in the shared preferences.
     * 
     * @param status The status of loading/saving/expanding the playlist.
     */
    private void setStatus(final PlaylistStatus status) {
        
        this.status = status;
        saveStatus(STATUS_KEY, status);
        
    } // end of setStatus() method
    
    
    /**
     * Broadcasts that the playlist has been saved.
     * 
     * @param filename The filename of the saved playlist.
     */
    private void broadcastPlaylistSaved(final String filename) {
        
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        
        localBroadcastManager.sendBroadcast(savedIntent);
        
    } // end of broadcastPlaylistSaved() method
    
    
    /** 
     * Broadcast an error in loading, saving or expanding a playlist. 
     *
     * @param filename The filename of the playlist.
     * @param expandedId The ID of the unsaved (expanded) playlist.
     */
    private void broadcastError(final String filename, final String expandedId) {
        
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null) {
        
            errorIntent.putExtra(EXTRA_FILENAME, filename);
            
        }
        
        if (expandedId != null) {
            
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, expandedId);
            
        }
        
        localBroadcastManager.sendBroadcast(errorIntent);
        
    } // end of broadcastError() method
    
    
    /**
     * Saves the playlist status to shared preferences.
     * 
     * @param key The shared preferences key.
     * @param status The status.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 
            Context.MODE_PRIVATE);
        
        if (prefs != null) {
            
            final SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                
                editor.putString(key, status.name());
                // commit writes synchronously so readStatus in another component sees the new
                // status at once.
                editor.commit();
                
            }
            
        }
        
    } // end of saveStatus() method
    
    
    /**
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    
    /**
     * Set the current playlist.
     * 
     * @param currentPlaylist The current playlist.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1617285110_e1fb381551_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    
    /**
     * @return the PREFIX
     */
    public static String getPrefix() {
        return PREFIX;
    }
    
} // end of Audioplayer_1617285110_e1fb381551_PlaylistManager class
