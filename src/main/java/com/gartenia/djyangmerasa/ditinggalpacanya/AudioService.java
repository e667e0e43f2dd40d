package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it is told of, or a given url, in the foreground with a
 * notification. Subclasses name the actions, answer the hooks and handle audio focus through
 * audioFocusHelper.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener {
	/** int: the position in the playlist of the track to play, for the play action. */
	static final String EXTRA_POSITION = "com.gartenia.djyangmerasa.ditinggalpacanya.extra.POSITION";
	/** String: the uri to play, for the url action. */
	static final String EXTRA_URL = "com.gartenia.djyangmerasa.ditinggalpacanya.extra.URL";

	private static final String NOTIFICATION_CHANNEL_ID = "com.gartenia.djyangmerasa.ditinggalpacanya.playback";
	private static final float DUCK_VOLUME = 0.2f;

	enum PlaybackState { Stopped, Preparing, Playing, Paused }

	enum FocusState { FOCUSED, NO_FOCUS, NO_FOCUS_CAN_DUCK }

	/** The playlist last loaded or expanded, as the playlist manager tells it. */
	private static Playlist playlist;

	PlaybackState playbackState = PlaybackState.Stopped;
	FocusState audioFocusState = FocusState.NO_FOCUS;
	AudioFocusHelper audioFocusHelper;
	StatefulMediaPlayer player;

	/**
	 * -1 before any play, so skip() then starts the first track.
	 */
	private int position = -1;
	/** The audio cache whose downloaded tracks play from their files, as the play action names it. */
	private String audioCacheFilename;
	private String title;
	/** Set when a transient loss of focus paused playback, so regaining focus resumes it. */
	private boolean pausedForFocusLoss;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	protected abstract void onBufferingStart();

	protected abstract void onBufferingEnd();

	protected abstract void onPlaybackComplete();

	protected abstract void onPlaybackReset();

	protected abstract void onTrackLoaded(String trackId, long duration);

	protected abstract void onMessage(String message);

	public abstract String getPlayAction();

	public abstract String getPauseAction();

	public abstract String getStopAction();

	public abstract String getSkipAction();

	public abstract String getRewindAction();

	/** The usage of getAudioAttributes. */
	abstract int getStreamType();

	/** The content type of getAudioAttributes. */
	abstract int getSourceType();

	/** Asks for audio focus; called before playback starts. */
	abstract void pauseForFocus();

	/** Gives audio focus back; called when playback stops or pauses. */
	abstract void resumeFromFocus();

	abstract AudioFocusRequest getAudioFocusRequest();

	@Override
	public void onCreate() {
		super.onCreate();

		audioFocusHelper = new AudioFocusHelper(this);

		// Channels exist only from Android O, and there the notification in setNotificationText
		// needs this one to exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}

		player = new StatefulMediaPlayer();
		// Attributes are set here, before any data source is prepared.
		player.setAudioAttributes(getAudioAttributes());
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The subclass hears of the track before the service's own onPrepared runs.
				onTrackLoaded(title, mp.getDuration());
				AudioService.this.onPrepared(mp);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onPlaybackComplete();
				// No automatic advance: a finished track stops the service; only skip() moves on.
				stop();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onMessage(getString(R.string.unable_to_play, title));
				stop();
				// true means the error is handled, so MediaPlayer does not call the completion
				// listener after it.
				return true;
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					onBufferingStart();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					onBufferingEnd();
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		resumeFromFocus();
		// Released last; the player cannot be used after this.
		player.release();
		super.onDestroy();
	}

	AudioAttributes getAudioAttributes() {
		return new AudioAttributes.Builder().setUsage(getStreamType()).setContentType(getSourceType()).build();
	}

	/** What to play for a playlist track: its file when the audio cache has it, else its url. */
	String getTrackSource(AudioItem item) {
		AudioCacheMap cache = AudioCacheService.getRegisteredCache(audioCacheFilename);
		if (cache != null && cache.containsFile(item.url)) {
			return cache.getFilePath(item.url);
		}
		return item.url;
	}

	String getTitle() {
		return title;
	}

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	/** Shows the playback notification with the given text, keeping the service in the foreground. */
	void setNotificationText(String text) {
		Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
		// Same id each time, so every call replaces the notification rather than adding one.
		startForeground(R.id.audio_playback_notification, notification);
	}

	void startPlayback() {
		// Focus is asked for before the player starts.
		pauseForFocus();
		player.start();
	}

	/** Plays the track at EXTRA_POSITION in the playlist or, without one, resumes a paused track. */
	void play(Intent intent) {
		if (intent.hasExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME")) {
			// Kept across play intents that lack the extra.
			audioCacheFilename = intent.getStringExtra("com.gartenia.djyangmerasa.ditinggalpacanya.extra.AUDIO_CACHE_FILENAME");
		}
		// Without a position, only a paused track resumes; a stopped or playing one is left as is.
		if (intent.hasExtra(EXTRA_POSITION)) {
			position = intent.getIntExtra(EXTRA_POSITION, 0);
			playTrack();
		} else if (playbackState == PlaybackState.Paused) {
			resume();
		}
	}

	void playUrl(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		// A url has no track title, so the url itself shows in notifications and errors.
		title = url;
		load(url);
	}

	/** giveBackFocus is false when a loss of focus pauses, so the service hears when it returns. */
	void pause(boolean giveBackFocus) {
		// State and notification change only when the player can pause; otherwise nothing happens.
		if (player.supports(MediaPlayerMessages.Command.PAUSE)) {
			player.pause();
			setPlaybackState(PlaybackState.Paused);
			setNotificationText(title + " (" + getString(R.string.audio_notification_paused) + ")");
			if (giveBackFocus) {
				resumeFromFocus();
			}
		}
	}

	void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing) {
			pause(true);
		}
	}

	void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused) {
			play(intent);
		}
	}

	/** Plays the next track of the playlist; after the last one, stops. */
	void skip() {
		// E.g. 3 tracks at position 2: 3 < 3 is false, so the service stops.
		if (position + 1 < playlist.items.size()) {
			position++;
			playTrack();
		} else {
			stop();
		}
	}

	/** Takes the current track back to its start. */
	void rewind() {
		if (player.supports(MediaPlayerMessages.Command.SEEK_TO)) {
			player.seekTo(0);
		}
	}

	void stop() {
		if (player.supports(MediaPlayerMessages.Command.STOP)) {
			player.stop();
		}
		// Reset runs even when STOP is not supported, so the player ends up idle.
		player.reset();
		onPlaybackReset();
		// Cleared so a later focus gain does not resume a stopped track.
		pausedForFocusLoss = false;
		setPlaybackState(PlaybackState.Stopped);
		resumeFromFocus();
		// Removes the notification, then ends the service.
		stopForeground(true);
		stopSelf();
	}

	/** Called by audioFocusHelper: ducks, pauses or restores playback as focus changes. */
	void onFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				audioFocusState = FocusState.FOCUSED;
				player.setVolume(1.0f, 1.0f);
				// Resumes only a pause caused by a transient loss; a user pause or a full loss
				// stays paused.
				if (pausedForFocusLoss && playbackState == PlaybackState.Paused) {
					resume();
				}
				pausedForFocusLoss = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				audioFocusState = FocusState.NO_FOCUS_CAN_DUCK;
				// Keeps playing at 20% of full volume until focus returns.
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				audioFocusState = FocusState.NO_FOCUS;
				if (playbackState == PlaybackState.Playing) {
					// false keeps focus, so this service still hears the gain that resumes it.
					// Only a playing track is marked, so a track the user paused stays paused.
					pause(false);
					pausedForFocusLoss = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				audioFocusState = FocusState.NO_FOCUS;
				// Pauses without marking pausedForFocusLoss, so a later gain leaves the track
				// paused.
				pause(false);
				break;
		}
	}

	private void playTrack() {
		AudioItem item = playlist.items.get(position);
		title = item.title;
		load(getTrackSource(item));
	}

	private void load(String source) {
		// setDataSource needs the idle state that reset gives; the subclass is told of the reset
		// too.
		player.reset();
		onPlaybackReset();
		try {
			player.setDataSource(source);
		} catch (IOException e) {
			onMessage(getString(R.string.unable_to_play, title));
			// On failure the state stays as it was and nothing is prepared.
			return;
		}
		setPlaybackState(PlaybackState.Preparing);
		// Async: onTrackLoaded and onPrepared follow through the listener set in onCreate.
		player.prepareAsync();
	}

	private void resume() {
		// State and foreground notification are set before playback starts.
		setPlaybackState(PlaybackState.Playing);
		setNotificationText(title + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}
}
