/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, leaving all info fields
 * unchanged.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class Audioplayer_1617285110_e1fb381551$19 implements Runnable {
	final AudioplayerActivity outer;
	Audioplayer_1617285110_e1fb381551$19(AudioplayerActivity activity) {
		outer = activity;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		
		Toast.makeText(outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
