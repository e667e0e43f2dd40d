package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Shows the track information of an audio item without additional track info.
 */
final class ShowTrackInfoRunnable implements Runnable {
    
    /** The audio player activity. */
    final AudioplayerActivity audioPlayer;
    
    /** The audio item. */
    final  AudioItem item;

    
    /**
     * Create a runnable to show the track information of the audio item.
     *  
     * @param audioPlayer The audio player activity.
     * @param item The audio item.
     */
    ShowTrackInfoRunnable(final AudioplayerActivity audioPlayer, final AudioItem item) {

        this.audioPlayer = audioPlayer;
        this.item = item;

    } // end of constructor


    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {

        // Dismiss the progress dialog
        audioPlayer.removeDialog(3);
        // Unlike the loaded callback, this calls refreshState before the track fields are set.
        audioPlayer.cancelTrackInfoRequest();
        audioPlayer.refreshState();

        // Store the track info
        audioPlayer.infoTitle = item.title;
        // Only title and source are known from the item, so the other fields are cleared.
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoUrl = item.url;

        audioPlayer.updateTrackInfo();

        // Track info is valid
        audioPlayer.trackInfoLoaded = true;

        audioPlayer.showDialog(2);

    } // end of run() method

} // end of ShowTrackInfoRunnable class
