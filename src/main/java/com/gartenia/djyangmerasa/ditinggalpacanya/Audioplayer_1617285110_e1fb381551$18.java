/*
 * Runnable fallback that closes dialog 3 and cancels the request, then fills the info fields with
 * blank artist, album and genre and shows dialog 2.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_e1fb381551$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;
	Audioplayer_1617285110_e1fb381551$18(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.refreshState();

		outer.infoUrl = item.url;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoTitle = item.title;
		
		outer.updateTrackInfo();

		outer.trackInfoLoaded = true;

		outer.showDialog(2);
	}
}
