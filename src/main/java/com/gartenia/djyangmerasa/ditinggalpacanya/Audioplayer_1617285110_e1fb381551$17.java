/*
 * Callback for a track-info result: closes dialog 3, cancels the request, fills the activity's
 * info fields and shows dialog 2.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285110_e1fb381551$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;
	Audioplayer_1617285110_e1fb381551$17(AudioplayerActivity activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
    	outer.removeDialog(3);
    	outer.cancelTrackInfoRequest();
		outer.infoUrl = item.url;
        // Artist, album and genre come from the result or are blanked when it is null; URL and
        // title always come from the item.
        if (trackInfo != null) {
    		outer.infoArtist = trackInfo.artist;
    		outer.infoAlbum = trackInfo.album;
    		outer.infoGenre = trackInfo.genre;
        }
        else {
    		outer.infoArtist = "";
    		outer.infoAlbum = "";
    		outer.infoGenre = "";
        }
		outer.infoComment = "";
		outer.infoTitle = item.title;
		
		outer.updateTrackInfo();

		// Marked loaded before refreshState and before dialog 2 is shown.
		outer.trackInfoLoaded = true;
		
		outer.refreshState();
		
		outer.showDialog(2);
    }
}
