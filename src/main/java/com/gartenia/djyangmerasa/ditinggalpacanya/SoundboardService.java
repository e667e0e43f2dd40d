/*
 * Plays soundboard clips as an AudioService subclass. onStartCommand maps soundboard action
 * strings to the inherited playback methods. A receiver registered in onCreate and removed in
 * onDestroy turns a noisy-audio broadcast into the same pause path. pauseForFocus requests audio
 * focus and resumeFromFocus abandons it, both through audioFocusHelper, using one cached
 * AudioFocusRequest on API 26 and later. The buffering, completion, reset, track and message
 * callbacks do nothing.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	/**
	 * Built once by getAudioFocusRequest and then reused, so requesting and abandoning focus on
	 * API 26+ pass the same instance.
	 */
	protected AudioFocusRequest focusRequest = null;
	// Pauses playback when the audio output becomes noisy (e.g. headphones unplugged).
	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				Intent pauseIntent = new Intent(SoundboardService.this.getPauseAction(), null, context, AudioService.class);
				pauseIntent.putExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.IGNORE_PAUSE_IF_STOPPED", true);
				// Calling onStartCommand directly runs the PAUSE branch, pause(true), on the
				// receiver's thread without a startService round trip; flags and startId are both
				// passed as 0.
				SoundboardService.this.onStartCommand(pauseIntent, 0, 0);
			}
		}
	};

	@Override
	protected final void onBufferingStart() {
	}

	@Override
	protected final void onBufferingEnd() {
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		setPlaybackState( AudioService.PlaybackState.Playing );

		// The notification shows the title followed by the playing string in parentheses, and it
		// is set before startPlayback begins output.
		setNotificationText( getTitle() + " (" + getString(R.string.audio_notification_playing) + ")" );

		startPlayback();
	}

	@Override
	protected final void onPlaybackComplete() {
		// No Op.
	}

	@Override
	protected final void onPlaybackReset() {
		// No Op.
	}

	@Override
	protected final void onTrackLoaded(String trackId, long duration) {
		// No Op.
	}

	@Override
	protected final void onMessage(String message) {
		// No Op.
	}

	@Override
	public final String getPlayAction() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.REWIND";
	}

	@Override
	final int getStreamType() {
		return AudioAttributes.USAGE_MEDIA;
	}

	@Override
	final int getSourceType() {
		return AudioAttributes.CONTENT_TYPE_MUSIC;
	}

	@Override
	final void pauseForFocus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The state becomes FOCUSED only when the helper reports success, so after a refused
			// request the next call tries again. Nothing happens when focus is already held or no
			// helper exists.
			if (audioFocusState != AudioService.FocusState.FOCUSED && audioFocusHelper != null) {
				if (audioFocusHelper.requestFocus(getAudioFocusRequest())) {
					audioFocusState = AudioService.FocusState.FOCUSED;
				}
			}
		} else if (audioFocusState != AudioService.FocusState.FOCUSED && audioFocusHelper != null) {
			if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				audioFocusState = AudioService.FocusState.FOCUSED;
			}
		}
	}

	@Override
	final AudioFocusRequest getAudioFocusRequest() {
		if (focusRequest == null) {
			// Asks for transient focus that lets other apps duck, accepts a delayed grant, and
			// pauses instead of ducking. audioFocusHelper is captured as the listener when the
			// request is first built.
			AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			builder.setAudioAttributes(getAudioAttributes()).setAcceptsDelayedFocusGain(true);
			builder.setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(audioFocusHelper);
			focusRequest = builder.build();
		}

		return focusRequest;
	}

	@Override
	final void resumeFromFocus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (audioFocusState == AudioService.FocusState.FOCUSED && audioFocusHelper != null) {
				// Abandons focus with the same cached request that gained it; NO_FOCUS is set only
				// if abandoning succeeds.
				if (audioFocusHelper.abandonFocus(getAudioFocusRequest())) {
					audioFocusState = AudioService.FocusState.NO_FOCUS;
				}
			}
		} else if (audioFocusState == AudioService.FocusState.FOCUSED && audioFocusHelper != null) {
			if (audioFocusHelper.abandonFocus()) {
				audioFocusState = AudioService.FocusState.NO_FOCUS;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<SoundboardService>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Context context = getApplicationContext();
			IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			// Registered on the application context so onDestroy can unregister from the same one.
			// Failures are swallowed in both places, so a failed registration does not stop the
			// service.
			context.registerReceiver(this.noisyReceiver, filter);
		} catch (Exception e) { }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			Context context = getApplicationContext();
			context.unregisterReceiver(noisyReceiver);
		} catch (Exception e) { }
	}

	@Override
	final void play(Intent intent) {
		if (playbackState == AudioService.PlaybackState.Playing && player != null) {
			// When a clip is already playing, replaying it seeks to 0 first, so a tap two seconds
			// in starts the clip over before super.play handles the intent. Players without
			// SEEK_TO skip this step.
			if (player.supports(MediaPlayerMessages.Command.SEEK_TO)) {
				player.seekTo(0);
			}
		}

		super.play(intent);
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null ) {
			String action = intent.getAction();

			// With the literals on the left, a null action matches nothing. The first five
			// literals equal the getXAction values, while URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED
			// have no getter here. A null intent or an unknown action does nothing.
			if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.URL".equals(action)) {
				playUrl(intent);
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.gartenia.djyangmerasa.ditinggalpacanya.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}

		// If the process is killed, the system does not restart the service unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}
}
