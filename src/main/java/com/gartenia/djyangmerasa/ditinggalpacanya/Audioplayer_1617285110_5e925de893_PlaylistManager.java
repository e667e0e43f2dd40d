/*
 * Runs playlist work on a background queue: loading a stored playlist, expanding the current
 * playlist with tracks from string-array resources, and saving it to a file. Each request arrives
 * as an intent and is handled one at a time in onHandleIntent, which reports the result through
 * local broadcasts. Every status change is also written to private SharedPreferences, so the
 * static query methods can read the latest state from any context. The loaded or expanded playlist
 * is kept in a static field that the expand and save requests read back. Cancel requests are
 * caught in onStartCommand, which flips volatile flags that the worker checks.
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

public class Audioplayer_1617285110_5e925de893_PlaylistManager extends IntentService {

	/**
	 * The first four actions are requests handled by this service; the five after them are
	 * broadcast actions sent back, carrying EXTRA_FILENAME, EXTRA_PLAYLIST_ID or EXTRA_STATUS as
	 * each case allows.
	 */
	public static final String ACTION_LOAD = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.action.CANCEL";
	public static final String ACTION_PLAYLIST_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager.broadcast.ERROR";
	/**
	 * These four extras hold ids of string-array resources read during expansion; when an extra is
	 * absent getIntExtra yields 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Also used as the SharedPreferences file name in which the status is stored under the key
	 * "STATUS".
	 */
	private static final String CLASSNAME = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285110_5e925de893.PlaylistManager";
	/**
	 * Static, so it outlives a single service instance; it is set after a successful load or
	 * expansion and read by the expand and save requests.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are written on the worker thread in onHandleIntent and read on the main thread
	 * by onStartCommand and onDestroy, which is why they are volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1617285110_5e925de893_PlaylistManager() {
		super("Audioplayer_1617285110_5e925de893_PlaylistManager");
	}

	// creates an intent which can be used to load a playlist file asynchronously
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1617285110_5e925de893_PlaylistManager.ACTION_LOAD, null, context,
				Audioplayer_1617285110_5e925de893_PlaylistManager.class);
		intent.putExtra(Audioplayer_1617285110_5e925de893_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, whereas an intent without this
		// extra gets a one-day limit.
		intent.putExtra(Audioplayer_1617285110_5e925de893_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the stored playlist only when it is read without cancellation or failure and is
	 * fresh enough; otherwise it returns null with the reason recorded in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistStore();

		if (loader != null) {
			try {
				// The time is taken before the load, so a slow read does not add to the playlist's
				// age.
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				// A cancelled or failed load sets no status here, so status stays LOADING from
				// onHandleIntent.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp; // age of the stored playlist

					// With a one-day limit (86400000 ms), a playlist saved two hours ago has an
					// age of 7200000 and is accepted; a timestamp later than now gives a negative
					// age, which is marked STALE.
					if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e) {
				// The caller then broadcasts PLAYLIST_NOT_LOADED with status NOT_FOUND.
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
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	public static String getPrefsName() {
		return CLASSNAME + ".";
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistStore(playlist);

			if (loader == null)
				return;

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// This return skips the error path below, which is reached only on bad arguments
				// or an IOException.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Each change is stored right away, so the static isExpanding-style checks see it without a
	 * reference to this service.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus("STATUS", status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously; this runs on the worker thread, so it does not
				// block the UI.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get the current status, which tells them which stage failed or was cancelled.
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// service lifecycle methods

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every broadcast in this class goes through
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so a save under way is allowed to finish its
		// write.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, stored playlists older than a day count as stale.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Cancellation is checked before the result, so a cancel wins even if loading
					// succeeded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (null != playlist) {
							Intent loadedIntent = new Intent();

							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before the broadcast, so receivers calling
							// getCurrentPlaylist already see the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else {
						// The status sent here is NOT_FOUND, STALE or ERROR_LOADING, or LOADING
						// when the loader was cancelled or failed without an exception.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					Playlist expandedPlaylist = null;
					String playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving even if EXTRA_SAVE_AFTER_EXPANDING is
					// true.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion started ends the request here,
					// without touching the resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();

						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// The expander starts from the current playlist's folder, types,
								// titles and descriptions, and then adds the resource arrays to
								// them.
								expander.folder = playlist.folder;
								expander.types = playlist.types;
								expander.titles = playlist.titles;
								expander.descriptions = playlist.descriptions;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during expansion discards any result, so currentPlaylist keeps the
					// unexpanded playlist.
					if (expander != null && expander.isCancelled()) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (null != expandedPlaylist) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first, then currentPlaylist is replaced and the
						// broadcast is sent, so the service already holds the new playlist when
						// receivers react.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (null != expandedPlaylist) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}

						// The save runs after the expanded broadcast and sends its own saved or
						// error broadcast, leaving status at SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Expansion needs a playlist loaded earlier; without one, the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, so a cancel takes effect at once instead of waiting behind
		// queued intents; the intent is still passed to super, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null)
				loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
