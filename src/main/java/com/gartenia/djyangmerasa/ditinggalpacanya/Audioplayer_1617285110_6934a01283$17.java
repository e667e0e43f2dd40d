/*
 * Callback for a track-info request: it stores the returned artist, album and year on the player,
 * or blanks them when the result is null. It then fills in the title and description from the
 * item, refreshes the player and shows dialog 2.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_6934a01283$17 implements TrackInfoCallback {


 Audioplayer_1617285110_6934a01283$17(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
}


	// TrackInfoCallback method

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.infoTitle = item.title;

		// A null result still opens the dialog, showing only the title and description.
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoYear = trackInfo.year;
		}
		else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}

		player.infoComment = "";
		player.infoDescription = item.description;
		player.updateTrackInfo();
		// Set after updateTrackInfo, so refreshState already sees the loaded flag.
		player.trackInfoLoaded = true;
		player.refreshState();
		player.showDialog(2);
	}

 final AudioplayerActivity player;
 final AudioItem item;
}
