package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fallback that opens the info dialog with empty tag fields, keeping the url and description.
 */
final class Audioplayer_1617285110_1e67eb9799$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1617285110_1e67eb9799$18(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void run() {
		outer.removeDialog(3);

		outer.cancelTrackInfoRequest();
		// Refreshes before trackInfoLoaded is set, unlike the track-info callback.
		outer.refreshState();

		outer.infoUrl = item.url;
		outer.infoTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";

		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.updateTrackInfo();

		outer.trackInfoLoaded = true;
		outer.showDialog(2);
	}
}
