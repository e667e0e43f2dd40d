package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Called by {@link Downloader} when a track has been downloaded.
 */
final class TrackDownloadListener implements Downloader.ResultListener {

    /** The audio player activity. */
    final AudioplayerActivity audioPlayer;

    /** The audio item matching the track.  */
    final AudioItem item;


    /**
     * Create a listener to perform further actions after the current track has been downloaded.
     * 
     * @param audioPlayer The audio player activity.
     * @param item The audio item.
     */
    TrackDownloadListener(final AudioplayerActivity audioPlayer,
        final AudioItem item) {

        this.audioPlayer = audioPlayer;
        this.item = item;

    } // end of constructor


    /**
     * @see com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener#onResult(DownloadResult)
     */
    @Override
    public final void onResult(final DownloadResult result) {
        
        // The result is handed to the audio player on the caller's thread.
        audioPlayer.handleDownloadResult(item, result);
        
    }


    /**
     * Store the uri for error codes -3 and -1.
     *
     * @see com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener#onError(String, int)
     */
    @Override
    public final void onError(final String uri, final int errorCode) {

        // Only codes -3 and -1 store their uri on the player; all other errors are ignored
        // here.
        if ((errorCode == Downloader.ERROR_NO_CONNECTION) || (errorCode == Downloader.ERROR_FAILED)) {

            audioPlayer.failedUri = uri;

        }

    } // end of onError() method

} // end of TrackDownloadListener class
