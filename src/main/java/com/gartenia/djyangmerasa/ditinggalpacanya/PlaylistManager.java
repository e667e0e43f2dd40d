/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * saving each step's status to SharedPreferences and reporting results through local broadcasts. A
 * load reads a stored playlist through Playlist.PlaylistStore and may reject it as stale. An
 * expand builds a new playlist from four string-array resources plus the current playlist's
 * folder, types, titles and descriptions. Expand and save both act on the static currentPlaylist,
 * so a successful load or a setCurrentPlaylist call must come first. A cancel request is acted on
 * in onStartCommand on the main thread, which flags the service and cancels the live loader or
 * expander.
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

public class PlaylistManager extends IntentService {
	private static final String LTAG = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_fa3ffda9fc.PlaylistManager";
	private static final String BROADCAST_BASE_ACTION = LTAG + ".broadcast.";
	private static final String ACTION_BASE = LTAG + ".action.";

	public static final String ACTION_LOAD = ACTION_BASE + "LOAD";
	public static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
	public static final String ACTION_SAVE = ACTION_BASE + "SAVE";
	public static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE_ACTION + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE_ACTION + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE_ACTION + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE_ACTION + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST_BASE_ACTION + "ERROR";

	public static final String EXTRA_BASE = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.";

	public static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Holds the store from the latest load or save. It is volatile because the worker thread
	 * writes it while onStartCommand and onDestroy read it on the main thread.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status, sent as EXTRA_STATUS in error and not-loaded
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives each service instance and stays shared with the static accessors for
	 * as long as the process lives.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	private static final String PREFS_NAME = LTAG;

	public static String getActionPrefix() { return LTAG + "."; }

	public PlaylistManager() { super("Audioplayer_1617285110_fa3ffda9fc_PlaylistManager"); }

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, and only a pending or running load is cancelled;
		// an expander is cancelled in either case.
		if(status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		}

		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			// A missing or empty filename skips loading and reports ERROR_LOADING.
			if(filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Cancellation is checked before the null result, so a cancelled load reports
				// CANCELLED_LOADING instead of not-loaded.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				} else {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Works from a local copy, so a concurrent setCurrentPlaylist cannot swap the playlist
			// mid-expand.
			final Playlist p = currentPlaylist;
			if(p != null) {
				final String pid = p.id;
				// Callers must supply all four ids. A missing extra reads as 0, which is no valid
				// resource id, and getStringArray then throws.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test when the flag is set, but savePlaylist then
				// rejects it with ERROR_SAVING.
				final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Resources res = null;
				Playlist playlist = null;

				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.id);
					return;
				} else {
					res = getResources();
					if(res != null) {
						// Kept in the field so that a cancel intent or onDestroy can cancel it
						// while expand runs.
						expander = new Playlist.PlaylistExpander(p.id, p.name);
						if (expander != null) {
							final String[] filesStringArray = res.getStringArray(filesResId);
							final String[] titlesStringArray = res.getStringArray(titlesResId);
							final String[] descriptionsStringArray = res.getStringArray(descriptionsResId);
							final String[] trackTypesStringArray = res.getStringArray(trackTypesResId);

							expander.folder = p.folder;
							expander.types = p.types;
							expander.titles = p.titles;
							expander.descriptions = p.descriptions;

							playlist = expander.expand(filesStringArray, titlesStringArray,
									descriptionsStringArray, trackTypesStringArray).build();
						}
					}
				}

				// The labelled block lets the cancel branch skip the success and error handling
				// without leaving the method.
				expander_null_check: {
					if (expander != null && expander.isCancelled()) { 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pid);
						break expander_null_check;
					}

					if (playlist != null) {
						// EXPANDED is persisted before the broadcast, so a receiver calling
						// isExpanding already sees false.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(playlist);

				        if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						// Saving follows the broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pid);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// With no current playlist, savePlaylist reports ERROR_SAVING.
			final Playlist p = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(p, filename);
		} else if (ACTION_CANCEL.equals(action)) {}
	}

	/**
	 * Intents reach onHandleIntent only after earlier ones finish, so a cancel is acted on here to
	 * reach a running job. stopSelf leads to onDestroy, which repeats the cancellation.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if(loader != null) { loader.state = Playlist.PlaylistStore.StoreState.CANCELLED; }
				if (expander != null) { expander.cancel(); }
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the persisted status, so other components can query it without the service running.
	 * Returns UNKNOWN when nothing is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs =
				c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if(prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * If the playlist is null or the filename is null or empty, it reports ERROR_SAVING, and the
	 * filename extra is omitted when null. Otherwise it stores through a new PlaylistStore and
	 * broadcasts SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistStore(p);
		if(loader != null) {
			try {
				loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Returns a playlist only when the load succeeds and is fresh; every other path returns null
	 * after setting a status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				// The time is taken before the load, so the load's own duration does not count
				// toward the age.
				long currentTime = System.currentTimeMillis();

				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long timestampDifference = currentTime - loader.timestamp;
					// A max age of 0 or less turns the check off, and a timestamp in the future
					// also counts as stale. For example, with the default one-day max of
					// 86,400,000 ms, a timestamp 90,000,000 ms old gives STALE and null.
					if (maxAgeMillis > 0 && (timestampDifference < 0 || timestampDifference > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}

					playlist = loader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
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
	 * Updates both copies of the status. The broadcast helpers read the field, so setStatus must
	 * run before them.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String extra, PlaylistStatus status) {
		SharedPreferences prefs =
				this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(extra, status.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) { broadcast.putExtra(EXTRA_FILENAME, filename); }
		if (playlistId != null) { broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId); }

		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The max age of 0 turns off the staleness check, so a stored playlist of any age is accepted.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, c, PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
}
