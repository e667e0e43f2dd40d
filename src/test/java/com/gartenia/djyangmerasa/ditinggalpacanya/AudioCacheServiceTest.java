/*
 * Runs AudioCacheService under Robolectric against a real HTTP server on the loopback address.
 * setUp fills a track, serves it at any path (an HTML page for paths ending in .html), records
 * AudioCache broadcasts in a list and builds the service, taking its interface from the
 * LocalBinder. Each test starts work through the interface or onStartCommand. await then pumps
 * started services and the main looper until the wanted broadcast appears, and removes it from the
 * list, so repeated awaits of one action see successive broadcasts.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService as the app drives it: intents and the bound interface, with a loopback HTTP
 * server for the tracks. The test plays the system's part for the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PACKAGE = "com.gartenia.djyangmerasa.ditinggalpacanya.";
    private static final String EXTRA = PACKAGE + "extra.";
    private static final String BROADCAST = PACKAGE + "AudioCache.broadcast.";

    /**
     * Filled with the low byte of each index, a repeating 0 to 255 pattern, so a byte-for-byte
     * compare catches truncated or shifted data.
     */
    private final byte[] track = new byte[100000];
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private Application app;
    private HttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheInterface cache;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < track.length; i++) {
            track[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean html = exchange.getRequestURI().getPath().endsWith(".html");
            byte[] body = html ? "<html><body>Not found</body></html>".getBytes("UTF-8") : track;
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/wav");
            // Sending the body length gives the client a real content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these six actions are recorded; the filter lists CATEGORY_DEFAULT so broadcasts
        // that carry it still match.
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(BROADCAST + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Started last so the receiver already hears the service's first broadcasts.
        startCacheService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void startCacheService() {
        // Only onCreate runs here; work reaches the service through the bound interface or direct
        // onStartCommand calls.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        cache = ((LocalBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tracks/" + name;
    }

    // Plays the system's part: builds and starts each service the app started, idles the main
    // looper and gives the services' worker threads time, until done (at most 10 s).
    private void runUntil(BooleanSupplier done) throws Exception {
        // 1000 rounds of a 10 ms sleep bound the wait at roughly 10 s.
        for (int i = 0; i < 1000; i++) {
            Intent started;
            // getNextStartedService pops each intent the app passed to startService, such as a
            // FileDownloader request; a fresh service instance is built for each and handed the
            // intent.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            }
            // Idling runs work posted to the main looper, which is where local broadcasts are
            // delivered.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    // the next AudioCache broadcast of the action
    private Intent await(String action) throws Exception {
        // A one-element array lets the lambda hand back the broadcast it found.
        Intent[] found = new Intent[1];
        runUntil(() -> {
            for (Intent intent : broadcasts) {
                if (intent.getAction().equals(BROADCAST + action)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Removed so the next await for the same action finds a later broadcast.
        broadcasts.remove(found[0]);
        return found[0];
    }

    private Notification downloadNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no download notification is showing.
        return shadowOf(manager).getNotification(R.id.audio_download_notification);
    }

    // downloads

    @Test
    public void downloadLandsInTheCacheAndASecondOneAnswersAlreadyInCache() throws Exception {
        String uri = url("one.wav");
        // The intent goes straight to the service instance rather than through startService.
        controller.get().onStartCommand(new Intent(PACKAGE + "AudioCache.action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri), 0, 1);

        Intent downloaded = await("DOWNLOADED");
        String path = cache.getCachePath(uri);
        assertEquals(uri, downloaded.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, downloaded.getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(cache.getCacheDirectory(), new File(path).getParent());
        // After the download the item is DOWNLOADED and flagged, and the file holds the exact
        // track bytes.
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(uri).status);
        assertTrue(cache.getCacheItem(uri).flag);
        assertTrue(cache.isCached(uri));
        assertArrayEquals(track, Files.readAllBytes(new File(path).toPath()));
        assertNull(downloadNotification());

        // A repeat download answers true but starts no service: the cache answers ALREADY_IN_CACHE
        // with the same path.
        assertTrue(cache.downloadFileSimple(uri));
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(downloadNotification());

        // a download made before any cache file is chosen stays in the one chosen then
        cache.setCurrentFilename("later.cache");
        await("ERROR"); // no such file yet
        assertTrue(cache.isCached(uri));
    }

    @Test
    public void anHtmlAnswerEndsInErrorCarryingTheUriAndTheMessage() throws Exception {
        String uri = url("page.html");
        // The server answers text/html with a charset, so the expected message names the bare
        // type.
        assertTrue(cache.downloadFileSimple(uri));

        Intent error = await("ERROR");
        // As Downloader expects, the ERROR broadcast names the track in FILE rather than FROM_URI.
        assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
        assertEquals(app.getString(R.string.unacceptable_mime_type, "text/html"), error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(uri).status);
        assertFalse(cache.isCached(uri));
        assertNull(downloadNotification());
    }

    @Test
    public void withoutAConnectionDownloadFileAnswersFalse() {
        // With the active network reported disconnected, the download is refused at once: no
        // service starts and no notification is posted.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertFalse(cache.downloadFileSimple(url("one.wav")));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(downloadNotification());
    }

    @Test
    public void deleteRemovesTheFileAndClearsTheFlag() throws Exception {
        String uri = url("two.wav");
        assertTrue(cache.downloadFileSimple(uri));
        await("DOWNLOADED");
        String path = cache.getCachePath(uri);

        // DELETED carries the path of the removed file, and the item's flag is cleared.
        assertTrue(cache.deleteCachedFile(uri));
        assertEquals(path, await("DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.getCacheItem(uri).flag);
        assertFalse(cache.isCached(uri));
    }

    // cache files

    @Test
    public void aCacheSavedUnderAFilenameLoadsBackWithItsItems() throws Exception {
        String uri = url("three.wav");
        cache.setCurrentFilename("saved.cache");
        // Choosing a file that does not exist yet ends in ERROR, consumed here so later awaits
        // start clean.
        await("ERROR"); // no such file yet
        // The item is filled directly, with no download; its size, flag and status are checked
        // after the reload.
        cache.setItemSizeAndStatus(uri, 42, CacheItem.Status.DOWNLOADED);
        cache.setItemFlag(uri, true);
        // SAVE_CACHE with a FILENAME answers SAVED carrying that name.
        controller.get().onStartCommand(new Intent(PACKAGE + "AudioCache.action.SAVE_CACHE").putExtra(EXTRA + "FILENAME", "saved.cache"), 0, 1);
        assertEquals("saved.cache", await("SAVED").getStringExtra(EXTRA + "FILENAME"));

        // as in a new process: a new service, and no map registered
        controller.destroy();
        AudioCacheService.registerCache("saved.cache", null);
        startCacheService();
        cache.setCurrentFilename("saved.cache");
        // Choosing the saved file on the new service brings LOADED, and the item keeps its size,
        // flag and status.
        assertEquals("saved.cache", await("LOADED").getStringExtra(EXTRA + "FILENAME"));
        CacheItem item = cache.getCacheItem(uri);
        assertEquals(42, item.size);
        assertTrue(item.flag);
        assertEquals(CacheItem.Status.DOWNLOADED, item.status);
    }

    @Test
    public void mergeCacheFileTakesInAnotherFilesItemsAndMarksAMissingOneNotFound() throws Exception {
        String older = url("four.wav");
        String newer = url("five.wav");
        cache.setCurrentFilename("older.cache");
        await("ERROR"); // no such file yet
        cache.setItemFlag(older, true);
        cache.setCurrentFilename("newer.cache"); // saves older.cache first
        // Two broadcasts follow: SAVED for older.cache, then ERROR because newer.cache does not
        // exist yet.
        await("SAVED");
        await("ERROR");
        cache.setItemFlag(newer, true);

        // Merging brings older.cache's items into the current cache, so both tracks count as
        // cached.
        cache.mergeCacheFile("older.cache");
        assertEquals("older.cache", await("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(cache.isCached(older));
        assertTrue(cache.isCached(newer));
        // The merged file is removed afterwards; runUntil waits for that.
        runUntil(() -> !app.getFileStreamPath("older.cache").exists());

        cache.mergeCacheFile("missing.cache");
        // A missing file is recorded as notfound_ plus its name in the AudioCacheService
        // preferences.
        runUntil(() -> app.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE).getBoolean("notfound_missing.cache", false));
        cache.mergeCacheFile("missing.cache");
        // With that mark set, a second merge of the same missing file starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
