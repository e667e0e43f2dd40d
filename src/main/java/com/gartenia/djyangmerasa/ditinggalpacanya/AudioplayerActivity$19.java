/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text, leaving the info
 * fields and dialog 2 untouched.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(final AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
