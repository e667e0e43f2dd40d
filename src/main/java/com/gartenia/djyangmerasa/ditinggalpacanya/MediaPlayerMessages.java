package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * The commands sent to a StatefulMediaPlayer, which answers through supports(Command) whether
 * its state takes them.
 */
final class MediaPlayerMessages {
	/**
	 * StatefulMediaPlayer.supports checks each of these against the player's current state before
	 * it is sent.
	 */
	enum Command { PAUSE, STOP, SEEK_TO }

	private MediaPlayerMessages() {
	}
}
