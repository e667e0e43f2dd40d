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
 * Background service that loads, expands and saves a playlist. Results are
 * reported through local broadcasts, and the current status is kept in the
 * shared preferences so that other components can query it.
 */
public class AudioplayerPlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name starts with this prefix, so receivers and callers must build
	 * names from it rather than repeat the literal.
	 */
	public static String getActionPrefix()
	{
		return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_b7800f3c2b.PlaylistManager.";
	}

	/**
	 * STATE_FLAG is the single preferences key holding the status; getStatus reads it back with
	 * PlaylistStatus.valueOf, so stored values must stay enum names.
	 */
	private final static String 
	    STATE_FLAG = "STATUS",
		PREFERENCES_NAME = "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_b7800f3c2b.PlaylistManager",
		EXTRA_PREFIX = "com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.",
		ACTION_CANCEL = AudioplayerPlaylistManager.getActionPrefix() + "action.CANCEL",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
		EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
		
  	private final static String 
		ACTION_LOAD = AudioplayerPlaylistManager.getActionPrefix() + "action.LOAD",
		ACTION_EXPAND= AudioplayerPlaylistManager.getActionPrefix() + "action.EXPAND", 
		ACTION_SAVE = AudioplayerPlaylistManager.getActionPrefix() + "action.SAVE", 
		BROADCAST_PLAYLIST_LOADED = AudioplayerPlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = AudioplayerPlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = AudioplayerPlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED = AudioplayerPlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_ERROR = AudioplayerPlaylistManager.getActionPrefix() + "broadcast.ERROR";
	
	/**
	 * Set from onStartCommand on the main thread while onHandleIntent runs on the worker thread,
	 * hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Static so the loaded playlist outlives this service instance; each intent run and other
	 * components share it.
	 */
	private static Playlist loadedPlaylist;	
	
	/**
	 * Kept in a field so onStartCommand and onDestroy can mark an ongoing load or save as
	 * cancelled from another thread.
	 */
	private volatile Playlist.PlaylistStore playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	
	public AudioplayerPlaylistManager() 
	{
		super("Audioplayer_1617285111_b7800f3c2b_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	/** Builds an intent that loads the given playlist file regardless of its age */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		Intent intent = new Intent(AudioplayerPlaylistManager.ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
		// Zero disables the age check in loadPlaylist; an intent without this extra gets the
		// one-day default instead.
		intent.putExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getLoadedPlaylist()
	{
		return AudioplayerPlaylistManager.loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist loadedPlaylist)
	{
		AudioplayerPlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * Reads the persisted status, so it works while no service instance exists; returns UNKNOWN
	 * when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context)
	{
		/* Read the status saved in the shared preferences */
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusFile = context.getSharedPreferences(
			 AudioplayerPlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(statusFile != null && statusFile.contains(AudioplayerPlaylistManager.STATE_FLAG))
		{
			status = PlaylistStatus.valueOf(statusFile.getString(
				 AudioplayerPlaylistManager.STATE_FLAG, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoading(final ContextWrapper context)
	{
		PlaylistStatus status = AudioplayerPlaylistManager.getStatus(context);
		return (status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as saving because an expansion may end with a save when
	 * EXTRA_SAVE_AFTER_EXPANDING was set.
	 */
	static boolean isSaving(final ContextWrapper context)
	{
		PlaylistStatus status = AudioplayerPlaylistManager.getStatus(context);
		return (status == PlaylistStatus.SAVING 
			|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = AudioplayerPlaylistManager.getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist;
		
		if(intent != null)
		{
			/* Work out from the action which task is to be executed */
			final String action = intent.getAction();
			
			if(AudioplayerPlaylistManager.ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				/* Get the parameters from the intent:
				 *  - the filename
				 *  - the maximum age of the file, or zero to always load
				 **/
				final String filename = intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME);
				// Default is one day: 24*60*60*1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 
							(24*60*60*1000L));
				
				if(filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked before the result, so a playlist read just before a
					// cancel is dropped and reported as cancelled.
					if(cancelled || (playlistFile != null && playlistFile.isCancelled())
						|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
					else if (playlist != null)
					{
						if(playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only on a successful, uncancelled
							// load.
							AudioplayerPlaylistManager.loadedPlaylist = playlist;
							loadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
							loadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, 
								AudioplayerPlaylistManager.loadedPlaylist.id);
							
							/* Tell the listeners which playlist has been loaded */
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so listeners can tell why nothing was loaded.
						notLoadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			}
			else if(AudioplayerPlaylistManager.ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				if(AudioplayerPlaylistManager.loadedPlaylist != null)
				{
					// The id is captured up front so the error broadcasts below still name the
					// playlist being expanded.
					final String filename, playlistId = AudioplayerPlaylistManager.loadedPlaylist.id;
					final boolean saveOnFinish;
					
					/* Get the ids of the string array resources */
					final int idFiles = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, 0),
						idTitles = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, 0),
						idDescriptions = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0),
						idTrackTypes = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					/* Get other parameters */
					filename = intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME);
					// An empty filename turns off saving; a missing one passes this test but
					// savePlaylist then reports ERROR_SAVING.
					saveOnFinish = !"".equals(filename)
						&& intent.getBooleanExtra(AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if(this.cancelled)
					{
						/* Cancelled before expanding started */
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, AudioplayerPlaylistManager.loadedPlaylist.id);
						return;
					}
					else if(AudioplayerPlaylistManager.loadedPlaylist == null)
					{
						playlist = null;
					}
					else
					{
						final Resources resources = this.getResources();
						
						if(resources == null)
						{
							playlist = null;
						}
						else
						{						
							 // Stored in the field before running so a cancel arriving during
							 // expand can reach it.
							 expander = new Playlist.PlaylistExpander(AudioplayerPlaylistManager.loadedPlaylist.id,
								 AudioplayerPlaylistManager.loadedPlaylist.name);
	
							if(expander == null)
							{
								playlist = null;
							}
							else
							{
								/* Expand the playlist with the tracks from the resource arrays */
								String[] files = resources.getStringArray(idFiles),
									titles = resources.getStringArray(idTitles),
									descriptions = resources.getStringArray(idDescriptions),
									trackTypes = resources.getStringArray(idTrackTypes);
								expander.folder = AudioplayerPlaylistManager.loadedPlaylist.folder;
								expander.types = AudioplayerPlaylistManager.loadedPlaylist.types;
								expander.titles = AudioplayerPlaylistManager.loadedPlaylist.titles;
								expander.descriptions = AudioplayerPlaylistManager.loadedPlaylist.descriptions;
								// The four resource arrays are passed together; a resource id left
								// at the default 0 makes getStringArray throw.
								playlist = expander.expand(files, titles, descriptions, trackTypes)
									.build();
							}
						} 
					}
					
					// Checked before the result so a cancel during expansion wins over a built
					// playlist.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
					else if(playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						/* Let AudioService know the playlist has been expanded */
						AudioService.onPlaylistExpanded(playlist);
						
						if(playlist != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the shared one before listeners are
							// told, so a listener calling getLoadedPlaylist sees it.
							AudioplayerPlaylistManager.loadedPlaylist = playlist;
							expandedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcastManager.sendBroadcast(expandedIntent);
						}
						
						if(saveOnFinish)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
				else
				{
					/* There is no loaded playlist to expand */
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if(AudioplayerPlaylistManager.ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				/* Save the loaded playlist in the given file */
				savePlaylist(AudioplayerPlaylistManager.loadedPlaylist, 
								intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME));
			}
			else if(AudioplayerPlaylistManager.ACTION_CANCEL.equals(action))
			{
				/* Cancelling is handled in onStartCommand */
			}
		}
	}
	
	/**
	 * Runs on the main thread as soon as the intent arrives, unlike onHandleIntent which queues
	 * behind running work; this is why cancel is handled here.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (AudioplayerPlaylistManager.ACTION_CANCEL.equals(action))
			{
				/* Stop any running load or expansion and the service itself */
				this.cancelled = true;
				
				if(this.playlistFile != null)
				{
					this.playlistFile.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}

				if(this.expander != null)
				{
					expander.cancel();
				}
				
				// Requests that the service stop; onDestroy then cancels whatever loader or
				// expander is still active.
				this.stopSelf();
			}
		}
		// Passing the cancel intent on to the queue is harmless: onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** Loads a playlist from a file
	 *  @param filename The file to load the playlist from 
	 *  @param maxAge The maximum permitted age of the file in milliseconds, or zero for any age
	 *  @return The loaded playlist, or null if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		 Playlist playlist = null;
		 this.playlistFile = new Playlist.PlaylistStore();
		 if(this.playlistFile != null)
		 {
			 try
			 {
				final long currentDate = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
				if(playlistFile.isCancelled() || playlistFile.isFailed())
				{
					/* Cancelled or unavailable */
				}
				else
				{
					// Age is measured from the time taken before load, so time spent reading the
					// file does not add to it.
					final long fileAge = currentDate - playlistFile.timestamp;
					
					// A negative age means the file is dated in the future, which is treated as
					// stale like an old file.
					if(maxAge > 0L && (fileAge < 0L || fileAge > maxAge))
					{
						/* The file is older than allowed (or dated in the future) */
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			 }
			 catch(FileNotFoundException fnf)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			 catch(IOException ex)
			 {
				ex.printStackTrace(); 
				setStatus(PlaylistStatus.ERROR_LOADING);
			 }
		 }
		 
		 return playlist;
	}
	
	/** Save the playlist to a file
	 *  
	 *  @param playlist The playlist to save
	 *  @param filename The file to save it in
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader kept from loading, so a later cancel or onDestroy acts on this
			// save.
			playlistFile = new Playlist.PlaylistStore(playlist);
			if(playlistFile ==  null)
			{
				return;
			}
			try
			{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}

		/* Report the failure */
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
	
	/** Sets the current status and stores it in the shared preferences */
	private void setStatus(final PlaylistStatus status)
	{
		// Kept in memory as well because broadcasts read this.status rather than the preferences.
		this.status = status;
		saveStatus(AudioplayerPlaylistManager.STATE_FLAG, status);
	}
	
	/** Stores a status under the given key in the shared preferences */
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences statusFile = this.getSharedPreferences(
			AudioplayerPlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(statusFile != null)
		{
			SharedPreferences.Editor editor = statusFile.edit();
			if(editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so other components calling getStatus see the new
				// value at once.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is not cancelled on destroy, so the file is not left half written.
		if(status != PlaylistStatus.SAVING)
		{
			if(this.playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			{
				/* Cancel any current operation */
				this.playlistFile.state = Playlist.PlaylistStore.StoreState.CANCELLED;
			}
		}
		
		if(this.expander != null && (expander.isRunning() || expander.isPending()))
		{
			/* Cancel operations in expander */
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/** Notify the listeners that the playlist has been saved
	 */
	private void sendSavedBroadcast(final String filename)
	{
		final Intent savedIntent = new Intent();
		savedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(savedIntent);
	}
	
	/** Notify the listeners that an expanding (or saving or loading) error occured
	 */
	private void sendErrorBroadcast(final String filename, final String playlistId)
	{
		final Intent errorIntent = new Intent();
		errorIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(AudioplayerPlaylistManager.EXTRA_STATUS, 
									 this.status.name());
		if(filename != null)
		{
			errorIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			errorIntent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(errorIntent);
	}
}
