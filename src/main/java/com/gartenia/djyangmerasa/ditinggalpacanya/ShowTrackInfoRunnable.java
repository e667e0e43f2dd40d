package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Shows the track information of an audio item without additional track info.
 */
final class ShowTrackInfoRunnable implements Runnable {
    
    /** The audio player activity. */
    final Audioplayer_1617285110_fa3ffda9fc audioPlayer;
    
    /** The audio item. */
    final  AudioItem item;

    
    /**
     * Create a runnable to show the track information of the audio item.
     *  
     * @param audioPlayer The audio player activity.
     * @param item The audio item.
     */
    ShowTrackInfoRunnable(final Audioplayer_1617285110_fa3ffda9fc audioPlayer, final AudioItem item) {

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
        // Unlike the loaded callback, this calls access$5500 before the track fields are set.
        Audioplayer_1617285110_fa3ffda9fc.access$5300(audioPlayer);
        Audioplayer_1617285110_fa3ffda9fc.access$5500(audioPlayer);

        // Store the track info
        audioPlayer.trackTitle = item.title;
        // Only title and source are known from the item, so the other fields are cleared.
        audioPlayer.trackArtist = "";
        audioPlayer.trackAlbum = "";
        audioPlayer.trackGenre = "";
        audioPlayer.trackComment = "";
        audioPlayer.trackSource = item.source;

        Audioplayer_1617285110_fa3ffda9fc.access$5100(audioPlayer);

        // Track info is valid
        audioPlayer.trackInfoValid = true;

        audioPlayer.showDialog(2);

    } // end of run() method

} // end of ShowTrackInfoRunnable class
