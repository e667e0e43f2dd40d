/*
 * Runnable that closes dialog 3 and tells the user, in a long toast, that track info could not be
 * fetched.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class Audioplayer_1617285110_6934a01283$19 implements Runnable {


 Audioplayer_1617285110_6934a01283$19(AudioplayerActivity player) {
    this.player = player;
}


	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

 final AudioplayerActivity player;
}
