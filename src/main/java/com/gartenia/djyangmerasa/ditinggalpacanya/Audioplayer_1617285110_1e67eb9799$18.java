package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fallback that opens the edit dialog with empty tag fields, keeping the path and description.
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
		// Refreshes before the edit state is set, unlike the track-info callback, so this refresh
		// does not yet show edit mode.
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
