/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each outcome is reported through local broadcasts and through a status name persisted in private
 * SharedPreferences. A load reads a store from a named file, rejects it as stale past a max age,
 * and passes a fresh result to AudioService. An expand builds a new playlist from the current one
 * plus string-array resources and can save it afterwards, while a save writes the current
 * playlist. The static currentPlaylist is shared with other components, and cancellation arrives
 * on the main thread through onStartCommand and reaches the worker via volatile fields.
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

public class Audioplayer_1617285111_091ca6f535_PlaylistManager extends IntentService {

	/**
	 * Name of the private preferences file whose STATUS key holds the last PlaylistStatus name, so
	 * the static helpers can read it without a service instance.
	 */
	private static final String PREFS_NAME = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager";

	private static final String ACTION_LOAD = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Used when a load intent has no max-age extra: 86400000 ms is 24 hours.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Shared across instances and callers. It is replaced by broadcastLoaded, broadcastExpanded
	 * and setCurrentPlaylist, and read by expand and save requests.
	 */
	private static Playlist currentPlaylist;

	// last status set by this service; it is also stored in the preferences
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * These hold the store and expander of the most recent request and are kept after it ends, so
	 * the load cancellation check and onDestroy can see objects left from an earlier intent.
	 */
	private volatile Playlist.PlaylistStore playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set on the main thread by a cancel intent and never cleared for this service instance;
	 * volatile so the worker thread sees the change.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1617285111_091ca6f535_PlaylistManager() {
		super("Audioplayer_1617285111_091ca6f535_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when nothing is stored; a stored string that is not a PlaylistStatus
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// read previously-stored value in preferences
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}

	static public String getPrefix() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_091ca6f535.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast method runs, since they all send through this manager.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// check whether we're supposed to be saving before aborting
		if (status != PlaylistStatus.SAVING) {
			// When status is SAVING the store is left alone; otherwise a pending or running store
			// is marked cancelled by setting its state directly.
			if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status.
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives the one-day limit, while newLoadIntent passes 0, which
				// turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is tested before the null result, because a cancelled load also
					// returns null and would otherwise be reported as not loaded.
					if ((cancelled) || ((playlistStore != null) && (playlistStore.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist == null) {
						// The broadcast carries the status left by loadPlaylist, such as STALE,
						// NOT_FOUND or ERROR_LOADING; when the store reports failure without
						// throwing, that status is still LOADING.
						broadcastNotLoaded(filename);
					} else {
						broadcastLoaded(loadedPlaylist, filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied into a local, so later changes to currentPlaylist do not affect this
				// expand.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = originalPlaylist.id;
				// These ids default to 0 when absent, and getStringArray throws
				// Resources.NotFoundException for an id it cannot find, so callers are expected to
				// pass all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Autosave needs the flag and a filename other than the empty string; a null
				// filename passes this test, and savePlaylist then reports ERROR_SAVING.
				boolean autosaveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				// make sure we haven't been cancelled before creating a new PlaylistExpander
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else {
					if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A new expander per request replaces the field, so a later cancel
							// intent or onDestroy reaches this one.
							playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander starts from the original playlist's folder, types,
								// titles and descriptions before expand is given the resource
								// arrays.
								playlistExpander.folder = originalPlaylist.folder;
								playlistExpander.types = originalPlaylist.types;
								playlistExpander.titles = originalPlaylist.titles;
								playlistExpander.descriptions = originalPlaylist.descriptions;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// Checked first, because a cancel during expand should report cancellation, not
				// a generic expand error.
				if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the expanded playlist; the broadcast then makes
					// it current.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastExpanded(expandedPlaylist);
					if (autosaveAfterExpanding) {
						// Saving runs on this same worker thread, so status moves on from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current, which may be null; in that case savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here, because this intent is queued behind the running work and
				// would arrive too late.
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread, so the flag and the store and expander states change
			// while the worker is still busy. The cancel intent is still passed to super below and
			// queued.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(PlaylistStatus status) {
		// Both the field and the preference are written, so the instance and the static readStatus
		// helpers agree.
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edits = prefs.edit();
			if (edits != null) {
				edits.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the value is stored before
				// the broadcast that follows.
				edits.commit();
			}
		}
	}

	// a max age of zero loads the playlist however old it is
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1617285111_091ca6f535_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// A fresh store per load replaces the field so that a cancel intent or onDestroy acts on
		// this one.
		playlistStore = new Playlist.PlaylistStore();
		Playlist playlist = null;
		if (playlistStore != null) {
			PlaylistStatus errorStatus;
			try {
				// The time is taken before load, so time spent reading the file does not count
				// toward the age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long ageMillisecs = currentTimeMillis - playlistStore.timestamp;
					// With a max age of 86400000 and a timestamp two days old, age is 172800000,
					// above the limit, so STALE is set and null returned. A timestamp in the
					// future gives a negative age and is also STALE, and a max age of 0 or less
					// skips this test.
					if ((maxAgeMillisecs > 0L) && ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// AudioService hears of a fresh playlist here, but currentPlaylist changes
					// only when onHandleIntent broadcasts it.
					playlist = playlistStore.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException from save all end in
		// ERROR_SAVING and an error broadcast carrying the filename.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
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

	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers that call getCurrentPlaylist get this playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the reason from the current status name, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As in broadcastLoaded, the shared playlist is set before the broadcast goes out.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Filename and playlist id are added only when non-null, so receivers must treat both
		// extras as optional.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted status, so they work from any ContextWrapper without a
	 * running service and reflect the last status written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

}
