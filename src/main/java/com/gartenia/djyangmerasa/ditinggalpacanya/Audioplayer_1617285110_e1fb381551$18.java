package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_e1fb381551$18 implements Runnable {
	final Audioplayer_1617285110_e1fb381551 outer;
	final AudioItem item;
	Audioplayer_1617285110_e1fb381551$18(Audioplayer_1617285110_e1fb381551 o, AudioItem i) {
		outer = o;
		item = i;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1617285110_e1fb381551.access$5300(outer);
		Audioplayer_1617285110_e1fb381551.access$5500(outer);

		outer.trackSource = item.source;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackTitle = item.title;
		
		Audioplayer_1617285110_e1fb381551.access$5100(outer);

		// Still marked loaded, so dialog 2 opens with just the item's source and title.
		outer.trackInfoLoaded = true;

		outer.showDialog(2);
	}
}
