package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fills the info fields from retrieved track info and opens dialog 2 after closing dialog 3.
 */
final class Audioplayer_1617285110_1e67eb9799$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1617285110_1e67eb9799$17(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);

		outer.cancelTrackInfoRequest();
		outer.infoUrl = item.url;
		if (trackInfo != null) {
			outer.infoTitle = trackInfo.title;
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
		} else {
			// When no info comes back, the tag fields are cleared to empty so values from an
			// earlier track do not stay.
			outer.infoTitle = "";
			outer.infoArtist = "";
			outer.infoAlbum = "";
		}

		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.updateTrackInfo();

		outer.trackInfoLoaded = true;
		outer.refreshState();

		outer.showDialog(2);
	}
}
