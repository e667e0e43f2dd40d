package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Receives the tags read from a track, or null when nothing was found.
 */
interface TrackInfoCallback {
    /**
     * Null is the only sign that nothing was found, so implementations must test for it.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
