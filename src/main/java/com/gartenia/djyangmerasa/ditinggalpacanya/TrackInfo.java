/*
 * Immutable holder for five text tags of one track, namely title, artist, album, genre and year,
 * handed to TrackInfoCallback.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Tags read from a track's file.
 */
final class TrackInfo {
    final String title;
    final String artist;
    final String album;
    final String genre;
    final String year;

    TrackInfo(String title, String artist, String album, String genre, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }
}
