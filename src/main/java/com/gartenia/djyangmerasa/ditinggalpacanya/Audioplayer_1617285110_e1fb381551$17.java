package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_e1fb381551$17 implements TrackInfoCallback {
	final Audioplayer_1617285110_e1fb381551 outer;
	final AudioItem item;
	Audioplayer_1617285110_e1fb381551$17(Audioplayer_1617285110_e1fb381551 o, AudioItem i) {
		outer = o;
		item = i;
	}

    /**
     * Closes dialog 3 and fills the track fields, falling back to empty strings when no track info
     * came back.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
    	outer.removeDialog(3);
    	Audioplayer_1617285110_e1fb381551.access$5300(outer);
		outer.trackSource = item.source;
        if (trackInfo != null) {
    		outer.trackArtist = trackInfo.artist;
    		outer.trackAlbum = trackInfo.album;
    		outer.trackGenre = trackInfo.genre;
        }
        else {
    		outer.trackArtist = "";
    		outer.trackAlbum = "";
    		outer.trackGenre = "";
        }
		// The comment is always cleared, and the title always comes from the item rather than from
		// trackInfo.
		outer.trackComment = "";
		outer.trackTitle = item.title;
		
		Audioplayer_1617285110_e1fb381551.access$5100(outer);

		// Marked loaded before access$5500 and before dialog 2 is shown.
		outer.trackInfoLoaded = true;
		
		Audioplayer_1617285110_e1fb381551.access$5500(outer);
		
		outer.showDialog(2);
    }
}
