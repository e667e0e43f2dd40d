/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, chosen by the LOAD, EXPAND or SAVE action. Each step goes through setStatus,
 * which keeps a PlaylistStatus in a field and in SharedPreferences, so the static helpers can
 * report progress to other components, even after the service has stopped. The playlist produced
 * by LOAD or EXPAND is kept in a static field, and EXPAND and SAVE work on that field, so one of
 * them must follow a LOAD or a setCurrentPlaylist call. Results go out as local broadcasts. A
 * CANCEL intent is handled on the main thread in onStartCommand, which flags the running store or
 * expander; the worker checks those flags after loading or expanding.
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

public class Audioplayer_1617285111_ef6013efab_PlaylistManager extends IntentService
{
  /**
   * Replaced by each load and save; volatile because onStartCommand and onDestroy mark it
   * cancelled from the main thread while the worker thread is using it.
   */
  private volatile Playlist.PlaylistStore loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Read by broadcastError and by the NOT_LOADED broadcast, so setStatus must run before either is
   * sent.
   */
  private volatile PlaylistStatus status;
  /**
   * Set to true only by a CANCEL intent in onStartCommand; it is checked after a load and before
   * an expansion.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives this service instance within the process; EXPAND and SAVE read it
   * through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1617285111_ef6013efab_PlaylistManager()
  {
    super("Audioplayer_1617285111_ef6013efab_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Reads the status last persisted by saveStatus and falls back to UNKNOWN when the key is
   * absent; valueOf throws IllegalArgumentException if the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager", Context.MODE_PRIVATE);
    if(sharedPreferences != null && sharedPreferences.contains("STATUS"))
    {
      status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getActionPrefix()
  {
    return "com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.";
  }

  static Intent createLoadIntent(Context context, String filename)
  {
    // A max age of 0 accepts a file of any age; an intent that lacks this extra gets the one-day
    // default in onHandleIntent.
    Intent serviceIntent = new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.LOAD", null, context, Audioplayer_1617285111_ef6013efab_PlaylistManager.class);
    serviceIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
    serviceIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return serviceIntent;
  }

  /**
   * Returns null when the store is cancelled or failed, when the file is stale, missing or
   * unreadable; in the first two cases the status stays LOADING, as set by the caller.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    loader = new Playlist.PlaylistStore();
    if(loader != null)
    {
      try
      {
        // The time is taken before load, so the age excludes load time; e.g. max 86400000 and a
        // timestamp 7200000 ms earlier give age 7200000, which is FRESH, and a future timestamp
        // gives a negative age, which is STALE.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if(!loader.isCancelled() && !loader.isFailed())
        {
          long age = now - loader.timestamp;
          // A non-positive max age accepts a file of any age
          if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
          {
            playlist = loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch(FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Null or empty input is refused with ERROR_SAVING; otherwise the status moves from SAVING to
   * SAVED or ERROR_SAVING, and a broadcast follows either way.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if(playlist == null || filename == null || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Becomes the current loader while status is SAVING, which onDestroy uses to leave it running.
    loader = new Playlist.PlaylistStore(playlist);
    if(loader == null)
    {
      return;
    }
    try
    {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    }
    catch(IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Updates the field first and then persists it, so both readers agree once this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", status.name());
    if(filename != null)
    {
      intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
    }
    if(playlistId != null)
    {
      intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * These helpers read the persisted status, not the field, so they work without a service
   * instance.
   */
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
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
    // Cancel any unfinished load or expansion
    if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
    {
      loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
    }
    if(expander != null && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if(intent != null)
    {
      final String action = intent.getAction();
      if("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
        // With no max-age extra, a file older than one day is treated as STALE.
        long maxAgeMillis = intent.getLongExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if(filename != null && !"".equals(filename))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Checked only after loadPlaylist returns, so a cancelled run reports CANCELLED_LOADING
          // even if a playlist was built.
          if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if(playlist != null)
          {
            if(playlist != null)
            {
              Intent responseIntent = new Intent();
              responseIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.broadcast.PLAYLIST_LOADED");
              responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before broadcasting, so receivers calling getCurrentPlaylist see the new
              // playlist.
              setCurrentPlaylist(playlist);
              responseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
              responseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(responseIntent);
            }
          }
          else
          {
            Intent responseIntent = new Intent();
            responseIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the store
            // failed or was cancelled without an exception.
            responseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.STATUS", status.name());
            responseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(responseIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlistToExpand = getCurrentPlaylist();
        String playlistId = playlistToExpand == null ? null : playlistToExpand.id;
        Playlist expandedPlaylist;
        if(playlistToExpand != null)
        {
          // Each id must name a string-array resource; getStringArray throws
          // Resources.NotFoundException for an id that names none.
          int trackFilesResourceId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILES_RES_ID", 0);
          int trackTitlesResourceId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TITLES_RES_ID", 0);
          int trackDescriptionsResourceId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResourceId = intent.getIntExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String newFilename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
          // True only when the flag is set and the filename is not empty; a null filename passes
          // here and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(newFilename) && intent.getBooleanExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          if(cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          }
          else
          {
            expandedPlaylist = null;
            if(playlistToExpand != null)
            {
              Resources resources = getResources();
              if(resources != null)
              {
                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                if(expander != null)
                {
                  String[] trackFiles = resources.getStringArray(trackFilesResourceId);
                  String[] trackTitles = resources.getStringArray(trackTitlesResourceId);
                  String[] trackDescriptions = resources.getStringArray(trackDescriptionsResourceId);
                  String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                  // The expander starts from the current playlist's folder, types, titles and
                  // descriptions before the resource arrays are added.
                  expander.folder = playlistToExpand.folder;
                  expander.types = playlistToExpand.types;
                  expander.titles = playlistToExpand.titles;
                  expander.descriptions = playlistToExpand.descriptions;
                  expandedPlaylist = expander.expand(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                }
              }
            }
          }
          // Cancellation is checked only after expand and build have returned.
          if(expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if(expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is handed the expanded playlist, which also becomes the current one.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if(expandedPlaylist != null)
            {
              Intent responseIntent = new Intent();
              responseIntent.setAction("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(expandedPlaylist);
              responseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              broadcastManager.sendBroadcast(responseIntent);
            }
            // Saving happens after the EXPANDED broadcast, so listeners see EXPANDED, then a
            // PLAYLIST_SAVED or ERROR broadcast.
            if(saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, newFilename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // No current playlist, so the error carries neither a filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        Playlist playlistToSave = getCurrentPlaylist();
        String filename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.PlaylistManager.extra.FILENAME");
        // Saves whatever getCurrentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
        savePlaylist(playlistToSave, filename);
      }
      else if("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.CANCEL".equals(action))
      {
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so CANCEL reaches a load or expansion
    // already running on the worker.
    if(intent != null)
    {
      final String action = intent.getAction();
      if("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if(loader != null)
        {
          loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }
        if(expander != null)
        {
          expander.cancel();
        }
        // stopSelf leads to onDestroy, which repeats the cancel checks; super still queues the
        // CANCEL intent, and onHandleIntent does nothing with it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private void saveStatus(String name, PlaylistStatus value)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.gartenia.djyangmerasa.ditinggalpacanya.Audioplayer_1617285111_ef6013efab.PlaylistManager", Context.MODE_PRIVATE);
    if(sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if(editor != null)
      {
        editor.putString(name, value.name());
        // commit writes synchronously, so a readStatus call right after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Static and unsynchronised; both the worker thread and any caller may replace it.
   */
  static void setCurrentPlaylist(Playlist currentPlaylist)
  {
    Audioplayer_1617285111_ef6013efab_PlaylistManager.currentPlaylist = currentPlaylist;
  }
}
