package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

/**
 * Shows an error message if track info cannot be retrieved.
 */
final class TrackInfoFailedRunnable implements Runnable {

    /** The audio player activity. */
    final AudioplayerActivity audioPlayer;


    /**
     * Create a runnable to show an error message if track info cannot be retrieved.
     *  
     * @param audioPlayer The audio player activity.
     */
    TrackInfoFailedRunnable(final AudioplayerActivity audioPlayer) {

        this.audioPlayer = audioPlayer;

    } // end of constructor


    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

        // Dismiss the progress dialog
        audioPlayer.removeDialog(3);

        // The activity is used as the context for the toast; the valid flag and dialog 2 are left
        // untouched.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    } // end of run() method

} // end of TrackInfoFailedRunnable class
