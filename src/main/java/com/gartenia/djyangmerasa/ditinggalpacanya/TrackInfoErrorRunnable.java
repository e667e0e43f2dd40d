package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and reports that track info could not be loaded.
 */
final class TrackInfoErrorRunnable implements Runnable {
	final AudioplayerActivity activity;

	TrackInfoErrorRunnable(AudioplayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// A duration of 1 means Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
