/*
 * Drives the player screen. onCreate asks PlaylistManager to load the saved playlist; if none is
 * saved, the receiver builds one from the track arrays and asks for it to be expanded and saved.
 * Either reply stores the playlist and redraws the list. The screen binds AudioCacheService to
 * mark downloaded rows and to find files for tag reading. Controls and taps become intents to
 * SoundboardService, and each carries the cache filename. Tag reads run on a single background
 * thread and are posted back to the main thread, where a request number discards stale results.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The player screen: the playlist's tracks in a grid and a panel of playback controls. A tap plays
 * a track through SoundboardService; a long press offers its info and the download cache.
 * Anonymous classes stay few here: javac would call the 16th one AudioplayerActivity$16.
 */
public class AudioplayerActivity extends Activity {
    static final String PLAYLIST_FILENAME = "playlist.json";
    /**
     * The same name goes to the cache as its current file and to the player in every intent, so
     * both use one cache.
     */
    static final String AUDIO_CACHE_FILENAME = "audio_cache";
    static final String PLAYLIST_ID = "tracks";
    static final String PREF_AUTOPLAY = "autoplay";

    /**
     * The context menu uses the first four ids and the options menu uses MENU_SETTINGS. The values
     * must stay distinct, because onContextItemSelected switches on them.
     */
    private static final int MENU_INFO = 1;
    private static final int MENU_DOWNLOAD = 2;
    private static final int MENU_DELETE_DOWNLOAD = 3;
    private static final int MENU_CANCEL_DOWNLOAD = 4;
    private static final int MENU_SETTINGS = 5;

    // the uri of a download that failed with code -1 or -3
    String failedUri;

    // what dialog 2 shows
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoYear = "";
    String infoComment = "";
    String infoUrl = "";
    String infoDescription = "";
    // set once the fields hold a track's info
    boolean trackInfoLoaded;
    /**
     * Built by updateTrackInfo. Dialog 2 is created with it, and updateTrackInfo then pushes each
     * new value into infoDialog.
     */
    private String trackInfoText = "";
    /**
     * Kept because a dialog created by onCreateDialog is reused on later showDialog calls, so its
     * text has to be changed through this reference.
     */
    private AlertDialog infoDialog;

    // the pending tag read; a result is only shown while its request number is current
    private final ExecutorService trackInfoExecutor = Executors.newSingleThreadExecutor();
    private Future<?> trackInfoTask;
    /**
     * Each request keeps the value it started with; cancelTrackInfoRequest increments it, which
     * marks every earlier result as stale.
     */
    private int trackInfoRequest;
    /**
     * Bound to the main looper, so posted results touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    AudioCacheInterface audioCache;
    private Playlist playlist;
    private TrackAdapter adapter;
    private SlidingPanel slidingPanel;
    private Button playPauseButton;
    /**
     * Flipped only by this screen's own buttons and taps; nothing here reads it back from
     * SoundboardService.
     */
    private boolean playing;
    /**
     * Stays -1 until a long press. While it is -1 the context menu gets no items, so selectedItem
     * is not reached.
     */
    private int selectedPosition = -1;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCache = ((LocalBinder<AudioCacheService>) binder).getService();
            // The filename is set before the refresh, so rows are redrawn against the right cache
            // as soon as it is bound.
            audioCache.setCurrentFilename(AUDIO_CACHE_FILENAME);
            refreshState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // no saved playlist: build it from the track arrays and save it
                PlaylistManager.setCurrentPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name), getString(R.string.track_folder)));
                // The four resource arrays are parallel lists of track files, titles, descriptions
                // and types.
                Intent expand = new Intent(PlaylistManager.ACTION_EXPAND, null, context, PlaylistManager.class);
                expand.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files);
                expand.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles);
                expand.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions);
                expand.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types);
                expand.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
                // The expanded playlist is saved to PLAYLIST_FILENAME.
                expand.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
                startService(expand);
            } else if (PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action) || PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // Both the loaded and the expanded case read the playlist back from
                // PlaylistManager.
                playlist = PlaylistManager.getCurrentPlaylist();
                refreshState();
            } else if (PlaylistManager.BROADCAST_ERROR.equals(action)) {
                Toast.makeText(AudioplayerActivity.this, R.string.playlist_error, Toast.LENGTH_LONG).show();
            } else {
                // a download was deleted
                refreshState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);

        RecyclerView trackList = findViewById(R.id.track_list);
        // Lays the tracks out in two columns.
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        adapter = new TrackAdapter();
        trackList.setAdapter(adapter);
        // Registers the list rather than each row; a row's long press opens this menu after its
        // listener records the position.
        registerForContextMenu(trackList);

        slidingPanel = findViewById(R.id.sliding_panel);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(v -> {
            // Sends PAUSE when this screen thinks a track is playing, otherwise PLAY. With no
            // position extra, PLAY resumes a paused track.
            startService(playerIntent(playing ? "PAUSE" : "PLAY"));
            playing = !playing;
            refreshState();
        });
        findViewById(R.id.skip).setOnClickListener(v -> startService(playerIntent("SKIP")));
        findViewById(R.id.rewind).setOnClickListener(v -> startService(playerIntent("REWIND")));
        findViewById(R.id.stop).setOnClickListener(v -> {
            startService(playerIntent("STOP"));
            playing = false;
            slidingPanel.fadeOut();
            refreshState();
        });

        // BIND_AUTO_CREATE creates the cache service if it is not already running.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_ERROR);
        filter.addAction("com.gartenia.djyangmerasa.ditinggalpacanya.AudioCache.broadcast.DELETED");
        // Matches the CATEGORY_DEFAULT that the broadcasting services add to their intents.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The receiver is registered before the load starts, so the reply cannot arrive before
        // anyone is listening for it.
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(cacheConnection);
        // shutdownNow interrupts a tag read that is still running.
        trackInfoExecutor.shutdownNow();
        super.onDestroy();
    }

    private Intent playerIntent(String action) {
        // The action is this prefix plus the name; "PLAY", for example, gives
        // "...soundboard.action.PLAY". AudioService.play stores the cache filename extra, so
        // tracks that are already downloaded play from their files.
        return new Intent("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action." + action, null, this, SoundboardService.class)
                .putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME", AUDIO_CACHE_FILENAME);
    }

    private void playTrack(int position) {
        // AudioService.play takes the track at EXTRA_POSITION from the playlist it holds.
        startService(playerIntent("PLAY").putExtra(AudioService.EXTRA_POSITION, position));
        playing = true;
        slidingPanel.setVisibility(View.VISIBLE);
        refreshState();
    }

    private AudioItem selectedItem() {
        // Valid only after a long press has set selectedPosition.
        return playlist.items.get(selectedPosition);
    }

    //
    // menus
    //

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (selectedPosition >= 0) {
            menu.setHeaderTitle(selectedItem().title);
            menu.add(0, MENU_INFO, 0, R.string.info);
            menu.add(0, MENU_DOWNLOAD, 0, R.string.download);
            menu.add(0, MENU_DELETE_DOWNLOAD, 0, R.string.delete_download);
            menu.add(0, MENU_CANCEL_DOWNLOAD, 0, R.string.cancel_download);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AudioItem item = selectedItem();
        switch (menuItem.getItemId()) {
            case MENU_INFO:
                requestTrackInfo(item);
                return true;
            case MENU_DOWNLOAD:
                download(item, selectedPosition);
                return true;
            case MENU_DELETE_DOWNLOAD:
                // The list is redrawn by the receiver's DELETED branch, not here.
                audioCache.deleteCachedFile(item.url);
                return true;
            case MENU_CANCEL_DOWNLOAD:
                audioCache.cancelDownload(item.url);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SETTINGS, 0, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    //
    // downloads
    //

    private void download(AudioItem item, int position) {
        // Autoplay is off when the preference was never set.
        boolean autoplay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_AUTOPLAY, false);
        PendingIntent autoplayIntent = null;
        if (autoplay) {
            // The position serves as the request code. PendingIntents are matched by request code
            // and intent, not by extras, so each track keeps its own PendingIntent. With a shared
            // request code, FLAG_UPDATE_CURRENT would overwrite one track's position with
            // another's.
            autoplayIntent = PendingIntent.getService(this, position, playerIntent("PLAY").putExtra(AudioService.EXTRA_POSITION, position),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Cleared before each download, so this download's failure message does not name a uri
        // left from an earlier one.
        failedUri = null;
        new Downloader(this, item.url, new AudioplayerActivity$16(this, item)).start(autoplay, autoplayIntent);
    }

    void handleDownloadResult(AudioItem item, DownloadResult result) {
        String message;
        // Success names the track; Downloader.ERROR_CANCELLED gives the cancel message; any other
        // code names failedUri. The refresh afterwards relabels the row once its file is cached.
        if (result.isSuccess()) {
            message = getString(R.string.download_complete, item.title);
        } else if (result.code == Downloader.ERROR_CANCELLED) {
            message = getString(R.string.download_cancelled);
        } else {
            message = getString(R.string.download_failed, failedUri);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        refreshState();
    }

    //
    // track info
    //

    private void requestTrackInfo(final AudioItem item) {
        // Starts by bumping the request number, so any earlier read still under way is discarded.
        cancelTrackInfoRequest();
        // Tags are read only from a downloaded file. Otherwise an answer is posted to the main
        // thread and no read or progress dialog starts.
        if (audioCache == null || !audioCache.isCached(item.url)) {
            handler.post(new AudioplayerActivity$18(this, item));
            return;
        }
        final String path = audioCache.getCachePath(item.url);
        // Captured here and compared again when the result comes back.
        final int request = trackInfoRequest;
        // Dialog 3 is the progress dialog. Cancelling it calls cancelTrackInfoRequest, which drops
        // this read.
        showDialog(3);
        trackInfoTask = trackInfoExecutor.submit(() -> {
            Runnable result;
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(path);
                // The key order matches the TrackInfo arguments: title, artist, album, genre,
                // year.
                int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                        MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
                        MediaMetadataRetriever.METADATA_KEY_YEAR};
                String[] tags = new String[keys.length];
                boolean found = false;
                for (int i = 0; i < keys.length; i++) {
                    tags[i] = retriever.extractMetadata(keys[i]);
                    // found turns true if any single tag exists, and missing tags become empty
                    // strings. With only the artist present, info gets ["", artist, "", "", ""];
                    // with no tags at all, info is null.
                    found |= tags[i] != null;
                    if (tags[i] == null) {
                        tags[i] = "";
                    }
                }
                TrackInfo info = found ? new TrackInfo(tags[0], tags[1], tags[2], tags[3], tags[4]) : null;
                result = () -> new AudioplayerActivity$17(this, item).onTrackInfo(info);
            } catch (Exception e) {
                // Any failure, including setDataSource failing on the path, ends up here.
                result = new AudioplayerActivity$19(this);
            }
            final Runnable shown = result;
            handler.post(() -> {
                // For example, a read started as request 4 is dropped if the progress dialog is
                // cancelled first, because that moves the counter to 5.
                if (request == trackInfoRequest) {
                    shown.run();
                }
            });
        });
    }

    void cancelTrackInfoRequest() {
        // Cancelling with interruption stops a read that is running. The counter makes sure that a
        // result already posted is not shown.
        trackInfoRequest++;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoLoaded = false;
    }

    void updateTrackInfo() {
        // Fills the format with eight values in this fixed order.
        trackInfoText = getString(R.string.track_info_format, infoTitle, infoArtist, infoAlbum, infoGenre, infoYear,
                infoComment, infoUrl, infoDescription);
        // infoDialog is null until dialog 2 is first created, and that creation takes
        // trackInfoText as it stands.
        if (infoDialog != null) {
            infoDialog.setMessage(trackInfoText);
        }
    }

    void refreshState() {
        // Only the button label and the rows change here. Each row asks the cache again while it
        // is bound.
        playPauseButton.setText(playing ? R.string.pause : R.string.play);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
            return infoDialog;
        }
        if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            dialog.setOnCancelListener(d -> cancelTrackInfoRequest());
            return dialog;
        }
        return super.onCreateDialog(id);
    }


    //
    // the track list
    //

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TrackHolder holder = new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
            // Uses the holder's current adapter position, so a tap still plays the right track
            // after the rows move.
            holder.itemView.setOnClickListener(v -> playTrack(holder.getAdapterPosition()));
            holder.itemView.setOnLongClickListener(v -> {
                // the context menu of the list follows, for this track
                selectedPosition = holder.getAdapterPosition();
                // Returning false leaves the press unconsumed, which lets the registered context
                // menu open; returning true would stop it.
                return false;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            AudioItem item = playlist.items.get(position);
            holder.title.setText(item.title);
            // Before the cache is bound, every row shows its description.
            if (audioCache != null && audioCache.isCached(item.url)) {
                holder.description.setText(R.string.downloaded);
            } else {
                holder.description.setText(item.description);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until a playlist broadcast arrives, because the adapter is
            // attached in onCreate before any playlist exists.
            return playlist == null ? 0 : playlist.items.size();
        }
    }

    private static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        TrackHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.track_title);
            description = itemView.findViewById(R.id.track_description);
        }
    }
}
