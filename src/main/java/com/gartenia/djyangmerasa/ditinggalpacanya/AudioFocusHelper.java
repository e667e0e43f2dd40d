package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Asks for and gives back audio focus for an AudioService, and hands it the focus changes.
 * Each call answers true when the audio manager granted it.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Focus changes for this form go to the listener set inside the request, not to this helper
	 * unless the request was built with it.
	 */
	boolean requestFocus(AudioFocusRequest request) {
		return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@SuppressWarnings("deprecation")
	boolean requestFocus(int streamType) {
		// Registers this helper, so focus changes reach service.onFocusChange.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean abandonFocus(AudioFocusRequest request) {
		// Must be given the same request that was granted.
		return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@SuppressWarnings("deprecation")
	boolean abandonFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		service.onFocusChange(focusChange);
	}
}
