/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class Audioplayer_1617285110_1e67eb9799$19 implements Runnable {
	final AudioplayerActivity outer;

	Audioplayer_1617285110_1e67eb9799$19(AudioplayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
