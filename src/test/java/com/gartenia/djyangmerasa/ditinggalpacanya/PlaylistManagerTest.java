/*
 * Tests PlaylistManager's intent handling by calling onHandleIntent directly and collecting the
 * local broadcasts it sends. Each test starts with no current playlist, since that playlist is
 * static and would otherwise leak between tests. Expanding builds tracks from the resource arrays
 * into the current playlist and can save them to a file; loading reads that file back or answers
 * why it could not; a cancel makes later loads and expands fail with their own cancelled status.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String FILENAME = "playlist.json";

    /**
     * Filled by the receiver on the main thread; handle clears it before each intent and returns a
     * copy.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;
    private PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The filter lists all five broadcast actions the manager sends, so any of them shows up
        // in the collected list.
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[] {PlaylistManager.BROADCAST_PLAYLIST_LOADED, PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, PlaylistManager.BROADCAST_PLAYLIST_SAVED, PlaylistManager.BROADCAST_ERROR}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Clears the static current playlist left by an earlier test.
        PlaylistManager.setCurrentPlaylist(null);
        manager = Robolectric.buildService(PlaylistManager.class).create().get();
    }

    /** Runs the intent as the manager's worker would and returns the broadcasts it sent. */
    private List<Intent> handle(Intent intent) {
        broadcasts.clear();
        // Runs on the test thread rather than the service's worker, so the intent is handled fully
        // before the next step.
        manager.onHandleIntent(intent);
        // Local broadcasts reach the receiver through the main looper, so it must be idled before
        // reading the list.
        ShadowLooper.idleMainLooper();
        return new ArrayList<>(broadcasts);
    }

    /** What the player screen does when no playlist was loaded. */
    static Intent expandIntent(Context c, String filename) {
        // The manager expands into the current playlist, so one must be set first; its folder
        // comes from the track_folder string.
        PlaylistManager.setCurrentPlaylist(new Playlist("dj", "DJ tracks", c.getString(R.string.track_folder)));
        return new Intent(PlaylistManager.ACTION_EXPAND)
                .putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files)
                .putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles)
                .putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions)
                .putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types)
                .putExtra(PlaylistManager.EXTRA_FILENAME, filename)
                .putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, filename != null);
    }

    private static String describe(Playlist playlist) {
        // Writes the id, name and folder on the first line, then one line per track as title | url
        // | description | type.
        StringBuilder s = new StringBuilder(playlist.id + " " + playlist.name + " " + playlist.folder);
        for (AudioItem item : playlist.items) {
            s.append('\n').append(item.title).append(" | ").append(item.url).append(" | ")
                    .append(item.description).append(" | ").append(item.type);
        }
        return s.toString();
    }

    @Test
    public void loadWithoutAFileAnswersNotLoadedNotFound() {
        List<Intent> sent = handle(PlaylistManager.createLoadIntent(app, FILENAME));

        assertEquals(1, sent.size());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, sent.get(0).getAction());
        assertEquals(PlaylistStatus.NOT_FOUND.name(), sent.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void expandBuildsTheTracksAndSavesThemForALaterLoad() {
        List<Intent> sent = handle(expandIntent(app, FILENAME));

        assertEquals(2, sent.size());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, sent.get(0).getAction());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_SAVED, sent.get(1).getAction());
        String expanded = describe(PlaylistManager.getCurrentPlaylist());
        assertEquals("dj DJ tracks http://127.0.0.1:8000/\n"
                + "Track 1 — Night Drive | http://127.0.0.1:8000/track1.wav | A slow mix for late hours | mix\n"
                + "Track 2 — City Lights | http://127.0.0.1:8000/track2.wav | An upbeat mix with a steady beat | mix\n"
                + "Track 3 — Morning Tide | http://127.0.0.1:8000/track3.wav | A calm mix to end the set | mix", expanded);

        // Clearing the current playlist shows the load really rebuilds it from the saved file.
        PlaylistManager.setCurrentPlaylist(null);
        sent = handle(PlaylistManager.createLoadIntent(app, FILENAME));

        assertEquals(1, sent.size());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_LOADED, sent.get(0).getAction());
        assertEquals("dj", sent.get(0).getStringExtra(PlaylistManager.EXTRA_PLAYLIST_ID));
        // The loaded playlist must describe the same as the expanded one, so saving and loading
        // keep every field.
        assertEquals(expanded, describe(PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStale() throws InterruptedException {
        handle(expandIntent(app, FILENAME));
        // Sleeping 20 ms makes the saved file older than the 10 ms maximum age asked for next, so
        // the load reports STALE.
        Thread.sleep(20);

        List<Intent> sent = handle(PlaylistManager.createLoadIntent(app, FILENAME)
                .putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L));

        assertEquals(1, sent.size());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, sent.get(0).getAction());
        assertEquals(PlaylistStatus.STALE.name(), sent.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void cancelStopsALoadAndAnExpand() {
        handle(expandIntent(app, FILENAME));
        PlaylistManager.setCurrentPlaylist(null);

        // The cancel goes through onStartCommand, as a real start would, before the load is
        // handled.
        manager.onStartCommand(new Intent(PlaylistManager.ACTION_CANCEL, null, app, PlaylistManager.class), 0, 1);
        List<Intent> sent = handle(PlaylistManager.createLoadIntent(app, FILENAME));

        assertEquals(1, sent.size());
        assertEquals(PlaylistManager.BROADCAST_ERROR, sent.get(0).getAction());
        assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), sent.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        // A cancelled load leaves the current playlist unset.
        assertNull(PlaylistManager.getCurrentPlaylist());

        // The cancel still applies to this later expand, which fails with CANCELLED_EXPANDING.
        sent = handle(expandIntent(app, null));

        assertEquals(1, sent.size());
        assertEquals(PlaylistManager.BROADCAST_ERROR, sent.get(0).getAction());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), sent.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        // The last status is also stored, so readStatus returns it after the broadcast.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(app));
    }
}
