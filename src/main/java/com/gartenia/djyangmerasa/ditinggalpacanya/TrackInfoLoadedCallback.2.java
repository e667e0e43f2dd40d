package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * A class that is called when track info has been loaded.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    
    /** The audio player activity. */
    final Audioplayer_1617285110_fa3ffda9fc audioPlayer;
    
    /** The audio item. */
    final AudioItem item;

    
    /**
     * @param audioPlayer The audio player activity.
     * @param audioItem The audio item.
     */
    TrackInfoLoadedCallback(final Audioplayer_1617285110_fa3ffda9fc audioPlayer, 
        final AudioItem audioItem) {

        this.audioPlayer = audioPlayer;
        item = audioItem;

    } // end of constructor


    /**
     * @see com.gartenia.djyangmerasa.ditinggalpacanya.TrackInfoCallback#onTrackInfoLoaded(TrackInfo)
     */
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {

        // Dismiss the progress dialog
        audioPlayer.removeDialog(3);
        
        // This is called before the track fields are set and after the progress dialog is removed.
        Audioplayer_1617285110_fa3ffda9fc.access$5300(audioPlayer);

        // Store the track info
        audioPlayer.trackTitle = item.title;
        
        if (trackInfo != null) {
            
            audioPlayer.trackArtist = trackInfo.artist;
            audioPlayer.trackAlbum = trackInfo.album;
            audioPlayer.trackGenre = trackInfo.genre;

        } else {
            
            // Empty strings rather than null are stored when no track info was found, so later use
            // of the fields does not have to check for null.
            audioPlayer.trackArtist = "";
            audioPlayer.trackAlbum = "";
            audioPlayer.trackGenre = "";
            
        }

        audioPlayer.trackComment = "";
        audioPlayer.trackSource = item.source;

        Audioplayer_1617285110_fa3ffda9fc.access$5100(audioPlayer);
        
        // Track info is valid
        audioPlayer.trackInfoValid = true;

        // The valid flag is set before this call and before dialog 2 is shown.
        Audioplayer_1617285110_fa3ffda9fc.access$5500(audioPlayer);

        audioPlayer.showDialog(2);
        
    } // end of onTrackInfoLoaded() method
    
} // end of TrackInfoLoadedCallback class
