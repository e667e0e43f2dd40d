/*
 * Drives the player screen end to end under Robolectric, with a local HTTP server standing in for
 * the track host so downloads and their failures can be exercised. Each test launches the
 * activity, acts on a list row, a context-menu item or a control button, then calls
 * SystemServices.run before asserting on the SoundboardService, the cache, dialogs or toasts. The
 * server is started before and stopped after every test. launchServed saves a playlist pointing at
 * that server before launching, so tests that download must use it rather than launch.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    /**
     * Resources and track titles come from the test application, so expected titles follow
     * whatever the track_titles array holds, indexed the same as list positions.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final String[] titles = res.getStringArray(R.array.track_titles);
    /**
     * Recreated on each launch; player() finds the running SoundboardService through it.
     */
    private SystemServices system;
    private AudioplayerActivity activity;
    private HttpServer server;

    @Before
    public void serveTracks() throws Exception {
        // the third track answers with a web page, which the cache refuses
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a path ending in track3.wav gets the HTML page; every other path gets the short
            // audio body.
            boolean page = exchange.getRequestURI().getPath().endsWith("track3.wav");
            // The non-page body is eight bytes beginning with the RIFF marker, enough for a
            // download to complete.
            byte[] body = page ? "<html></html>".getBytes() : new byte[] {'R', 'I', 'F', 'F', 1, 2, 3, 4};
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html" : "audio/wav");
            // The length passed here matches the body exactly, so the client sees a fixed
            // Content-Length rather than a chunked reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the download would wait for more
            // data.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void launch() {
        // SystemServices is created before the activity is built and run after setup, so services
        // the launch started are handled before the test goes on.
        system = new SystemServices();
        activity = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        system.run();
    }

    /** Launches with a saved playlist whose tracks are served by the test's server. */
    private void launchServed() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(AudioplayerActivity.PLAYLIST_ID, "served");
        // The folder uses the server's real port, so every expanded track URL is this folder plus
        // a file name from track_files.
        expander.folder = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Playlist playlist = expander.expand(res.getStringArray(R.array.track_files), titles,
                res.getStringArray(R.array.track_descriptions), res.getStringArray(R.array.track_types)).build();
        // Saving under the activity's playlist file name makes the launch read this playlist
        // instead of the default one.
        new Playlist.PlaylistStore(playlist).save(app, AudioplayerActivity.PLAYLIST_FILENAME);
        launch();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.track_list);
        // Only works for a row the RecyclerView has bound; a position with no view holder throws a
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        system.run();
    }

    private void menu(int position, int itemId) {
        // The long click opens the row's context menu, so the item selected next applies to that
        // row.
        row(position).performLongClick();
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        system.run();
    }

    private SoundboardService player() {
        return system.service(SoundboardService.class);
    }

    private String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String downloadedPath(int position) throws Exception {
        // Context item 2 is the action whose result this helper then checks in the cache; it fails
        // the test if the track was not cached.
        menu(position, 2);
        // The URL is read from PlaylistManager's current playlist, the same list the screen shows.
        String url = PlaylistManager.getCurrentPlaylist().items.get(position).url;
        assertTrue(activity.audioCache.isCached(url));
        return activity.audioCache.getCachePath(url);
    }

    @Test
    public void listsThePlaylistsTracksFromTheArrays() {
        launch();
        RecyclerView list = activity.findViewById(R.id.track_list);
        // Three rows are expected, one per entry in the track arrays.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.track_title)).getText().toString());
        }
    }

    @Test
    public void aTapPlaysTheTrack() {
        launch();
        row(1).performClick();
        system.run();
        assertEquals(AudioService.PlaybackState.Playing, player().playbackState);
        assertEquals(titles[1], player().getTitle());
    }

    @Test
    public void theControlsPauseSkipRewindAndStopAndStopHidesThePanel() {
        launch();
        row(0).performClick();
        system.run();
        click(R.id.play_pause);
        assertEquals(AudioService.PlaybackState.Paused, player().playbackState);
        click(R.id.play_pause);
        assertEquals(AudioService.PlaybackState.Playing, player().playbackState);
        click(R.id.skip);
        assertEquals(titles[1], player().getTitle());
        click(R.id.rewind);
        assertEquals(AudioService.PlaybackState.Playing, player().playbackState);
        // Rewind sends the position back to 0 while playback carries on.
        assertEquals(0, player().player.getCurrentPosition());
        click(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, player().playbackState);
        // The panel is checked only after the main looper has advanced one second, so work the
        // stop posts with a delay up to that has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_panel).getVisibility());

        // Tapping a row after a stop shows the panel again.
        row(2).performClick();
        system.run();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_panel).getVisibility());
    }

    @Test
    public void infoShowsTheTagsOfACachedTrackAndTheTitleAndUrlOfAnother() throws Exception {
        launchServed();
        // Track 0 is downloaded first so its cache path exists and metadata can be registered for
        // that path.
        String path = downloadedPath(0);
        // The shadow retriever returns these tags only for this exact path, so the info dialog
        // must read the cached file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2021");
        menu(0, 1);
        String info = dialogText();
        assertTrue(info, info.contains("Test Artist") && info.contains("2021") && info.contains(titles[0]));

        // Track 1 was never downloaded, so its info gives the title and URL instead of tags.
        menu(1, 1);
        info = dialogText();
        String url = PlaylistManager.getCurrentPlaylist().items.get(1).url;
        assertTrue(info, info.contains(titles[1]) && info.contains(url));
    }

    @Test
    public void aFailingTagReadShowsTheToast() throws Exception {
        launchServed();
        String path = downloadedPath(0);
        // Makes the shadow retriever throw for the cached file, which the screen reports with the
        // unable_to_get_track_info toast.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
        menu(0, 1);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadEndsInTheCacheAndAFailedOneShowsItsUri() throws Exception {
        launchServed();
        String path = downloadedPath(0);
        assertTrue(new File(path).exists());
        assertEquals(activity.getString(R.string.download_complete, titles[0]), ShadowToast.getTextOfLatestToast());

        // Track 3 is served as text/html, so its download fails and the toast carries the track's
        // URL.
        menu(2, 2);
        String url = PlaylistManager.getCurrentPlaylist().items.get(2).url;
        assertEquals(activity.getString(R.string.download_failed, url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsCheckboxTurnsAutoplayOn() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first settings row is the autoplay checkbox; clicking it stores PREF_AUTOPLAY as
        // true.
        shadowOf(settings.getListView()).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AudioplayerActivity.PREF_AUTOPLAY, false));

        launchServed();
        // With autoplay on, finishing the download of track 1 starts playing it with no tap.
        downloadedPath(1);
        assertEquals(AudioService.PlaybackState.Playing, player().playbackState);
        assertEquals(titles[1], player().getTitle());
    }
}
