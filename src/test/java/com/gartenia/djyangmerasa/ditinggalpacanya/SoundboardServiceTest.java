/*
 * Tests SoundboardService by sending it action intents through onStartCommand and checking its
 * playback state, its shadow MediaPlayer, the foreground notification and audio focus. setUp
 * expands the resource playlist into PlaylistManager's current playlist and registers each track
 * URL with the shadow player, so the service can prepare any track by position. Each send idles
 * the main looper, so posted work finishes before the asserts.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Action names are this prefix plus the upper-case command, e.g. PLAY or SKIP.
     */
    private static final String ACTION = "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.";

    private Application app;
    private SoundboardService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The playlist comes from the resources' track arrays, expanded as the player screen has it done.
        PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
        // A null file name expands the tracks without saving, leaving them as the current playlist
        // the service plays from.
        manager.onHandleIntent(PlaylistManagerTest.expandIntent(app, null));
        for (String file : app.getResources().getStringArray(R.array.track_files)) {
            // Each URL is the track folder plus a file name, given a 60-second duration and no
            // preparation delay, so the shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.track_folder) + file),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        service = Robolectric.buildService(SoundboardService.class).create().get();
    }

    private void send(String action, int position) {
        Intent intent = new Intent(ACTION + action, null, app, SoundboardService.class);
        // A negative position leaves the extra out, so the command acts on the current track; PLAY
        // then resumes instead of starting a new one.
        if (position >= 0) {
            intent.putExtra(AudioService.EXTRA_POSITION, position);
        }
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    private String notificationText() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The text is the title followed by the state in parentheses, e.g. Track 2 — City Lights
        // (Playing).
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String playingSource() {
        return shadowOf(service.player).getDataSource().toString();
    }

    @Test
    public void playPlaysTheTrackAtItsPositionAndPauseAndPlayResumeIt() {
        send("PLAY", 1);

        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals("Track 2 — City Lights (Playing)", notificationText());
        // Position 1 is the second track, so its URL ends in track2.wav.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8000/track2.wav").toString(), playingSource());
        assertTrue(service.player.isPlaying());

        send("PAUSE", -1);

        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertEquals("Track 2 — City Lights (Paused)", notificationText());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());

        send("PLAY", -1);

        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void skipPlaysTheNextTrack() {
        send("PLAY", 0);
        // Skip from position 0 moves to position 1, the second track.
        send("SKIP", -1);

        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals("Track 2 — City Lights (Playing)", notificationText());
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8000/track2.wav").toString(), playingSource());
    }

    @Test
    public void rewindStartsTheTrackAgain() {
        send("PLAY", 2);
        // Advancing the looper five seconds moves the shadow player's position forward by about
        // 5000 ms.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(service.player.getCurrentPosition() >= 5000);

        send("REWIND", -1);

        assertEquals(0, service.player.getCurrentPosition());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void focusIsAskedBeforePlayingAndGivenBackOnStop() {
        ShadowAudioManager audioManager = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));

        send("PLAY", 0);

        assertNotNull(service.focusRequest);
        // The request object kept by the service is the same one handed to the audio manager.
        assertSame(service.focusRequest, audioManager.getLastAudioFocusRequest().audioFocusRequest);
        assertEquals(AudioService.FocusState.FOCUSED, service.audioFocusState);

        send("STOP", -1);

        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        // Stop returns the shadow player to IDLE, so the next play must set a source and prepare
        // again.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(service.player).getState());
        // Focus is given back with the same request that was used to ask for it.
        assertSame(service.focusRequest, audioManager.getLastAbandonedAudioFocusRequest());
        assertEquals(AudioService.FocusState.NO_FOCUS, service.audioFocusState);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioBecomingNoisyPausesPlayback() {
        send("PLAY", 0);

        // The noisy broadcast goes through the application, so the service must have a receiver
        // registered for it while playing.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();

        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());
    }
}
