/*
 * Each overridden call updates state only after the platform call returns, so one that throws
 * leaves the old state. The wrapped listeners set PREPARED, COMPLETED or ERROR before the caller's
 * listener runs, so supports answers from the state the listener sees.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its own state, so callers can ask whether a command is
 * allowed before sending it.
 */
class StatefulMediaPlayer extends MediaPlayer {
	enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

	private State state = State.IDLE;

	boolean supports(MediaPlayerMessages.Command command) {
		switch (command) {
			case SEEK_TO:
				// For example, in PREPARING every command is refused, while in PAUSED all three
				// are allowed.
				return state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED;
			case PAUSE:
				return state == State.STARTED || state == State.PAUSED;
			case STOP:
				// Unlike the other two commands, STOP is also allowed from STOPPED.
				return state == State.PREPARED || state == State.STARTED || state == State.PAUSED
						|| state == State.STOPPED || state == State.COMPLETED;
			default:
				return false;
		}
	}

	@Override
	public void setDataSource(String path) throws IOException {
		super.setDataSource(path);
		state = State.INITIALIZED;
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
		state = State.PREPARING;
	}

	@Override
	public void start() {
		super.start();
		state = State.STARTED;
	}

	@Override
	public void pause() {
		super.pause();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		super.stop();
		state = State.STOPPED;
	}

	@Override
	public void reset() {
		super.reset();
		state = State.IDLE;
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = State.PREPARED;
				listener.onPrepared(mp);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		super.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = State.COMPLETED;
				listener.onCompletion(mp);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		super.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = State.ERROR;
				// The return value is passed on; when it is false, MediaPlayer goes on to call the
				// completion listener, which, if set through this class, moves the state to
				// COMPLETED.
				return listener.onError(mp, what, extra);
			}
		});
	}
}
