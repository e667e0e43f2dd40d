package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part for the services the app starts and binds: builds one instance of each,
 * hands it every intent the app starts it with, and runs the main looper while their workers run.
 * Robolectric's MediaPlayer is given a second of audio for every track.
 */
final class SystemServices {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private final Intent bindIntent = new Intent(app, AudioCacheService.class);
    private int startId;

    SystemServices() {
        // Every data source gets 1000 ms with no prepare delay, so any track URL can be prepared
        // and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioCacheService cache = service(AudioCacheService.class);
        // bindService for this component then hands back the cache's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.onBind(bindIntent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        // One instance per class, created on first use and reused for every later intent.
        return (T) services.computeIfAbsent(serviceClass, c -> Robolectric.buildService((Class<T>) c).create().get());
    }

    /** Delivers the started intents until none has come for a while. */
    void run() {
        long quietSince = System.currentTimeMillis();
        // Stops once 400 ms pass without a started intent; each delivery restarts the count.
        while (System.currentTimeMillis() - quietSince < 400) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                continue;
            }
            // filterEquals ignores extras, so any bind to the cache matches.
            if (intent.filterEquals(bindIntent)) {
                // Robolectric lists a bind among the started services
                continue;
            }
            try {
                // Only explicit intents can be delivered; getComponent() is null for an implicit
                // one.
                Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Start ids rise from 1, as the system's would.
                service(serviceClass).onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            quietSince = System.currentTimeMillis();
        }
    }
}
