/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts and a status enum persisted to
 * SharedPreferences. onHandleIntent dispatches by action to loadPlaylist, the expander or
 * savePlaylist. Every step goes through setStatus, so the static readStatus and is* helpers can
 * query progress from any component that has a Context. The last loaded or expanded playlist sits
 * in a static field, and expansion works on whatever that field holds. ACTION_CANCEL is acted on
 * in onStartCommand on the main thread, so it can flag and cancel a store or expander while the
 * worker is still busy.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1617285110_b4388f267b_PlaylistManager extends IntentService {
	
	/**
	 * Intent actions this service dispatches on; each begins with the getActionPrefix string, and
	 * CANCEL takes effect in onStartCommand rather than in onHandleIntent.
	 */
	static final class Actions {
		static final String ACTION_LOAD = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.action.LOAD";
		static final String ACTION_SAVE = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.action.SAVE";
		static final String ACTION_EXPAND = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.action.EXPAND";
		static final String ACTION_CANCEL = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.action.CANCEL";
		private Actions() {
			super();
		}
	}
	
	/**
	 * Actions of the local broadcasts that report outcomes; ERROR covers failed and cancelled
	 * loads, expansions and saves, with the status name in EXTRA_STATUS.
	 */
	static final class Broadcasts {
		static final String BROADCAST_NOT_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		static final String BROADCAST_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.broadcast.PLAYLIST_LOADED";
		static final String BROADCAST_SAVED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.broadcast.PLAYLIST_SAVED";
		static final String BROADCAST_EXPANDED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		static final String BROADCAST_ERROR = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.broadcast.ERROR";
		private Broadcasts() {
			super();
		}
	}
	
	/**
	 * Keys for request and broadcast extras; their prefix differs from getActionPrefix, and the
	 * resource-ID keys name string-array resources read during expansion.
	 */
	static final class Extras {
		static final String EXTRA_FILENAME = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME";
		static final String EXTRA_FILES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID";
		static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		static final String EXTRA_TITLES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID";
		static final String EXTRA_TRACK_TYPES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		static final String EXTRA_MAX_AGE_MILLISECS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS";
		static final String EXTRA_STATUS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS";
		static final String EXTRA_PLAYLIST_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID";
		private Extras() {
			super();
		}
	}
	
    /**
     * SharedPreferences file holding the persisted status; readStatus and writeStatusPref must use
     * the same file name and key.
     */
    private static final String PREFS_NAME = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager";
    private static final String STATUS_PREF         = "STATUS";

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; broadcastError and the not-loaded broadcast report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and other classes can read or replace it
     * through getCurrentPlaylist and setCurrentPlaylist; expansion starts from it, so a playlist
     * must be loaded or set first.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Replaced on each load and save; onStartCommand and onDestroy reach it from the main thread
     * to mark it CANCELLED.
     */
    private volatile Playlist.PlaylistStore playlistStore;
    
    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcaster;

    /**
     * Set only by ACTION_CANCEL in onStartCommand; checked after a load finishes and before an
     * expansion starts.
     */
    private volatile boolean cancelled;

    public Audioplayer_1617285110_b4388f267b_PlaylistManager() {
        super("Audioplayer_1617285110_b4388f267b_PlaylistManager");
    }

	/**
	 * Builds a load request with a zero max age, which turns off the staleness check in
	 * loadPlaylist; an intent without that extra gets a 24-hour limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Actions.ACTION_LOAD, null, context,
				Audioplayer_1617285110_b4388f267b_PlaylistManager.class);
		intent.putExtra(Extras.EXTRA_FILENAME, filename);
		intent.putExtra(Extras.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
    /**
     * Returns the playlist only when the store loaded, was neither cancelled nor failed, and
     * passed the age check. Every other path returns null, leaving status STALE, NOT_FOUND or
     * ERROR_LOADING, or still LOADING as set by the caller when the store reports cancelled or
     * failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistStore = new Playlist.PlaylistStore();
        if (playlistStore != null) {
	        try {
	            long loadStarted = System.currentTimeMillis();
	            playlistStore.load(this, filename);
	
	            if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
	            	// A timestamp in the future makes millisAgo negative and also counts as stale.
	            	// Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
	            	// loadStarted, millisAgo is 90,000,000, so status becomes STALE and null is
	            	// returned.
	            	long millisAgo = loadStarted - playlistStore.timestamp;
	            	if (maxAgeMillis > 0 && (millisAgo < 0 || millisAgo > maxAgeMillis)) {
				        setStatus(PlaylistStatus.STALE);
	            	}
	            	else {
		                Playlist playlist = playlistStore.toPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
		                // The audio service is told before the caller stores the playlist in
		                // currentPlaylist and broadcasts it.
		                AudioService.onPlaylistLoaded(playlist);
		                return playlist;
	            	}
	            }
	        } catch (FileNotFoundException e) {
		        setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	            e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        return null;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING with an error broadcast.
     * Otherwise the playlist is written through a new store, ending in SAVED plus a saved
     * broadcast, or in ERROR_SAVING if save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // While status is SAVING, onDestroy leaves this store running instead of cancelling it
        // mid-write.
        setStatus(PlaylistStatus.SAVING);

    	playlistStore = new Playlist.PlaylistStore(playlist);

    	if (playlistStore != null) {
	        try {
	    		playlistStore.save(this, filename);

	            setStatus(PlaylistStatus.SAVED);
	            broadcastSaved(filename);
	
	            return;
	
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
    	}
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, so the field and the persisted preference stay equal;
     * commit writes synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatusPref(STATUS_PREF, newStatus);
    }

    /**
     * Reads the persisted status, so callers outside the service can see progress without binding
     * to it; a missing key yields UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus curStatus = null;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF)) {
                curStatus = PlaylistStatus.valueOf(
                		prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return (curStatus != null ? curStatus : PlaylistStatus.UNKNOWN);
    }

    private void writeStatusPref(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(name, status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Broadcasts.BROADCAST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(Extras.EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The error broadcast carries the current status name, which tells receivers which stage
     * failed or was cancelled; filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Broadcasts.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(Extras.EXTRA_STATUS, status.name());
        if (filename != null)
        broadcastIntent.putExtra(Extras.EXTRA_FILENAME, filename);
        if (playlistID != null)
        broadcastIntent.putExtra(Extras.EXTRA_PLAYLIST_ID, playlistID);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1617285110_b4388f267b_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * These helpers compare the persisted status, not the field, so they reflect the last value
     * written by any instance of the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus curStatus = readStatus(context);
        return curStatus == PlaylistStatus.LOADING || curStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus curStatus = readStatus(context);
        return curStatus == PlaylistStatus.SAVING || curStatus == PlaylistStatus.EXPANDING;
    }

	/**
	 * Matches the start of every Actions and Broadcasts constant, but not the Extras keys.
	 */
	public static String getActionPrefix() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_b4388f267b.PlaylistManager.";
	}

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before onStartCommand and onHandleIntent, so the broadcaster exists before
        // any broadcast is sent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left to finish, and only a pending or running load store is
        // marked CANCELLED; a pending or running expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
	        if (playlistStore != null) {
		        if (playlistStore.isPending() || playlistStore.isRunning()) {
		        	playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		        }
	        }
        }
        if (playlistExpander != null) {
	        if (playlistExpander.isPending() || playlistExpander.isRunning()) {
	        	playlistExpander.cancel();
	        }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();
        }
        else {
        	return;
        }

        String filename;

        if (Actions.ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            filename = intent.getStringExtra(Extras.EXTRA_FILENAME);
            // If the extra is missing, the limit defaults to 24 h = 86,400,000 ms; 0 or less
            // disables the check.
            long maxAgeMillis = intent.getLongExtra(Extras.EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillis);

            // Cancellation wins over any result: if the flag or either worker reports cancelled, a
            // loaded playlist is dropped and CANCELLED_LOADING is reported instead.
            if (!cancelled
            		&& (playlistStore == null || !playlistStore.isCancelled())
            		&& (playlistExpander == null || !playlistExpander.isCancelled())) {

            	if (playlist != null) {
	                if (playlist != null) {
		                Intent broadcastIntent = new Intent();
		                broadcastIntent.setAction(Broadcasts.BROADCAST_LOADED);
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                
		                // Stored before the broadcast is sent, so receivers calling
		                // getCurrentPlaylist see the new playlist.
		                setCurrentPlaylist(playlist);
		
	                    broadcastIntent.putExtra(Extras.EXTRA_FILENAME, filename);
		                broadcastIntent.putExtra(Extras.EXTRA_PLAYLIST_ID, playlist.id);
		                broadcaster.sendBroadcast(broadcastIntent);
	                }
            	}
            	else {
		            Intent broadcastIntent = new Intent();
		            broadcastIntent.setAction(Broadcasts.BROADCAST_NOT_LOADED);
		            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		            // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so
		            // receivers can tell why nothing was loaded.
		            broadcastIntent.putExtra(Extras.EXTRA_STATUS, status.name());
		            broadcastIntent.putExtra(Extras.EXTRA_FILENAME, filename);
		            broadcaster.sendBroadcast(broadcastIntent);
            	}
            }
            else {
		        setStatus(PlaylistStatus.CANCELLED_LOADING);

		        broadcastError(filename, null);
            }
        } else if (Actions.ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Expansion reads the static current playlist; with none set, it ends in
            // ERROR_EXPANDING with neither filename nor playlist ID.
            Playlist playlistToExpand = currentPlaylist;

            if (playlistToExpand != null) {
                String playlistID = playlistToExpand.id;

                int filesResID        = intent.getIntExtra(Extras.EXTRA_FILES_RES_ID, 0);
                int titlesResID       = intent.getIntExtra(Extras.EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(Extras.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID   = intent.getIntExtra(Extras.EXTRA_TRACK_TYPES_RES_ID, 0);
                filename              = intent.getStringExtra(Extras.EXTRA_FILENAME);
                // A null filename passes this test, but savePlaylist then rejects it with
                // ERROR_SAVING; an empty filename skips the save.
                boolean saveAfterExpanding = (!"".equals(filename)
                        &&  intent.getBooleanExtra(Extras.EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
	                Resources res = getResources();
	                if (res != null) {
		                //expand the playlist
		                playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
		
		                if (playlistExpander != null) {

		                    String[] files = res.getStringArray(filesResID);
		                    String[] titles = res.getStringArray(titlesResID);
		                    String[] descriptions = res.getStringArray(descriptionsResID);
		                    String[] trackTypes = res.getStringArray(trackTypesResID);
		
		                    // The expander starts from the current playlist's folder, types,
		                    // titles and descriptions before expand adds the resource arrays.
		                    playlistExpander.folder    = playlistToExpand.folder;
		                    playlistExpander.types   = playlistToExpand.types;
		                    playlistExpander.titles = playlistToExpand.titles;
		                    playlistExpander.descriptions = playlistToExpand.descriptions;
		                    
		                    expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
		                }
	                }
                }

                // Cancellation is checked before the result, so an expander cancelled from
                // onStartCommand reports CANCELLED_EXPANDING even if build returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistID);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // currentPlaylist is replaced just below.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

	                if (expandedPlaylist != null) {
	                    Intent broadcastIntent = new Intent();
	                    broadcastIntent.setAction(Broadcasts.BROADCAST_EXPANDED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    
	                    setCurrentPlaylist(expandedPlaylist);
	
	                    broadcastIntent.putExtra(Extras.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                    broadcaster.sendBroadcast(broadcastIntent);
	                }

                    // Runs after EXPANDED is set and the broadcast is sent, so savePlaylist then
                    // moves status on to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (Actions.ACTION_SAVE.equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            // Saves the static current playlist, so a save requested before any load or expansion
            // ends in ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(Extras.EXTRA_FILENAME));
        }
        else if (Actions.ACTION_CANCEL.equals(action)) {
        	// cancelling is handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before super queues it for
        // onHandleIntent, so a cancel reaches a request the worker is still handling; the queued
        // cancel intent does nothing there.
        if (intent != null)
        if (Actions.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
            	playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
            }
            if (playlistExpander != null) {
            	playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
