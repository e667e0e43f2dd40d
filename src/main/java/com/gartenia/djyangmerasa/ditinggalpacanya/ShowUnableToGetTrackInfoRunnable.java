package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class ShowUnableToGetTrackInfoRunnable implements Runnable {
    final AudioplayerActivity owner;

    ShowUnableToGetTrackInfoRunnable(AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.removeDialog(3);
        // The progress dialog 3 is removed first so it does not stay over the message.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
