/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in
 * the volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is helpers. A loaded or expanded playlist becomes the static currentPlaylist,
 * which later expand and save requests start from. Cancel requests are acted on in onStartCommand
 * on the calling thread, flagging the running store or expander so the worker sees the
 * cancellation when that work returns.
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

public class Audioplayer_1617285107_f34cffea01_PlaylistManager extends IntentService {
	/**
	 * Preferences file that holds only the persisted status under PROP_STATUS.
	 */
	private static final String SHARED_PREFS_NAME =
		"com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285107_f34cffea01.PlaylistManager";

	private static final String PROP_STATUS = "STATUS";

	/**
	 * Action and broadcast names are the shared prefix, which ends in a dot, plus a suffix.
	 */
	static final String ACTION_LOAD =
		getActionPrefix() + "action.LOAD";

	static final String ACTION_EXPAND =
		getActionPrefix() + "action.EXPAND";

	static final String ACTION_SAVE =
		getActionPrefix() + "action.SAVE";

	static final String ACTION_CANCEL =
		getActionPrefix() + "action.CANCEL";

	static final String BROADCAST_PLAYLIST_LOADED =
		getActionPrefix() + "broadcast.PLAYLIST_LOADED";

	static final String BROADCAST_PLAYLIST_NOT_LOADED =
		getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	static final String BROADCAST_PLAYLIST_EXPANDED =
		getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

	static final String BROADCAST_PLAYLIST_SAVED =
		getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	static final String BROADCAST_ERROR =
		getActionPrefix() + "broadcast.ERROR";

	static final String EXTRA_STATUS =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS";

	static final String EXTRA_FILENAME =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME";

	static final String EXTRA_MAX_AGE_MILLISECS =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	static final String EXTRA_PLAYLIST_ID =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID";

	static final String EXTRA_FILES_RES_ID =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID";

	static final String EXTRA_TITLES_RES_ID =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID";

	static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy change its state from the main thread while
	 * the worker uses it; it holds the store of the latest load or save.
	 */
	private volatile Playlist.PlaylistStore loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by a cancel request and never cleared, so it applies to every later request this
	 * instance handles.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used when a load intent carries no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	private volatile PlaylistStatus status =
		PlaylistStatus.UNKNOWN;

	public Audioplayer_1617285107_f34cffea01_PlaylistManager() {
		super("Audioplayer_1617285107_f34cffea01_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Audioplayer_1617285107_f34cffea01_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, so a file loaded by this intent is
		// accepted however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	// Called in non-UI thread.
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		// Kept in the field so a cancel request or onDestroy can reach the running load.
		loader = new Playlist.PlaylistStore();

		if (loader != null) {
			// Taken before load, so the time spent loading does not add to the file's age.
			long start = System.currentTimeMillis();
			try {
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = start - loader.timestamp;
					// Example: start 10,000, timestamp 4,000, max 5,000 gives age 6,000 > 5,000,
					// so STALE; a timestamp later than start gives a negative age and is also
					// STALE.
					if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService hears of the playlist before the LOADED broadcast is sent
						// by onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}

			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}

			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when the key was never written; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = wrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if ((sharedPrefs != null) && (sharedPrefs.contains(PROP_STATUS))) {
			String statusName = sharedPrefs.getString(PROP_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	public static String getActionPrefix() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285107_f34cffea01.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before onHandleIntent runs, since every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left running; only a pending or running load store is marked
		// CANCELLED.
		if ((status != PlaylistStatus.SAVING) && (loader != null) &&
			(loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// Handled here on the calling thread so the flags reach work already running, instead
			// of waiting behind it in the queue.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The superclass still queues the intent, including a cancel, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Filled by failure paths and sent by the single broadcastError at the end; paths that
		// return early skip it.
		String errorFilename = null;
		String errorPlaylistId = null;

		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;

				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(
					EXTRA_FILENAME);

				// createLoadIntent passes 0, which disables the age check.
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE_MILLISECS);

				// A null or empty filename gives ERROR_LOADING and an error broadcast with that
				// filename.
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked only after loading returns; any flag gives
					// CANCELLED_LOADING and falls through to the error broadcast.
					if (cancelled ||
						((loader != null) && loader.isCancelled()) ||
						((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						errorFilename = filename;
					} else {
						if (playlist == null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Status tells the receiver why nothing loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the store was cancelled or failed
							// without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(broadcastIntent);

							return;
						} else {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();

								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before the broadcast so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(broadcastIntent);
							}

							return;
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					errorFilename = filename;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the playlist of an earlier load or expand; without one the
				// result is ERROR_EXPANDING.
				Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist != null) {
					errorPlaylistId = oldPlaylist.id;

					// A missing extra yields resource id 0, which is not a valid resource id.
					int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);

					// An empty filename turns saving off, but a null one passes this check and
					// then ends as ERROR_SAVING in savePlaylist.
					boolean saveAfterExpanding = !"".equals(saveFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel before expansion starts reports CANCELLED_EXPANDING with the old
					// playlist id and sends no filename.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

							if (expander != null) {
								String[] fileNames = resources.getStringArray(fileNamesResId);
								String[] trackTitles = resources.getStringArray(trackTitlesResId);
								String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
								String[] trackTypeNames = resources.getStringArray(trackTypesResId);

								// The expander starts from the old playlist's folder, types,
								// titles and descriptions before expand receives the resource
								// arrays.
								expander.folder = oldPlaylist.folder;
								expander.types = oldPlaylist.types;
								expander.titles = oldPlaylist.titles;
								expander.descriptions = oldPlaylist.descriptions;

								playlist = expander.expand(fileNames, trackTitles, trackDescriptions,
									trackTypeNames).build();
							}
						}
					}

					// Cancellation takes precedence over a built playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast, as with a load, so receivers and a
							// following save see the expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Saving runs after the EXPANDED broadcast and overwrites the status with
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, saveFilename);
						}

						return;
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				String saveFilename = intent.getStringExtra(
					EXTRA_FILENAME);

				savePlaylist(currentPlaylist, saveFilename);
				return;
			} else {
				// Cancel requests are handled in onStartCommand().
				return;
			}

			// Reached only by failed or cancelled load and expand requests, carrying the status
			// just set.
			broadcastError(errorFilename, errorPlaylistId);
		}
	}

	// Called in non-UI thread.
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the load store so a later cancel targets this save; onDestroy leaves it
			// running while the status is SAVING.
			loader = new Playlist.PlaylistStore(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

			setStatus(PlaylistStatus.ERROR_SAVING);
		}

		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the preferences together, so the broadcasts and readStatus report the
	 * same value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PROP_STATUS, newStatus);
	}

	// Called in non-UI thread.
	private void broadcastPlaylistSaved(String savedFilename) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, savedFilename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	// Called in non-UI thread.
	private void broadcastError(String errorFilename, String errorPlaylistId) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries the status current at send time, which tells the receiver which step failed or
		// was cancelled.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (errorFilename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, errorFilename);
		}

		if (errorPlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, errorPlaylistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	// Called in non-UI thread.
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously on this worker thread, so the status is stored
				// before the next step runs.
				prefsEditor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
