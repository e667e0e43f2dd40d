package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * One track of a playlist: url is where it is played or downloaded from, type is its track type.
 */
public class AudioItem {
	String title;
	/**
	 * Also the key of the track in the audio cache map.
	 */
	String url;
	String description;
	String type;

	public AudioItem(String title, String url, String description, String type) {
		this.title = title;
		this.url = url;
		this.description = description;
		this.type = type;
	}
}
