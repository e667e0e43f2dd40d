package com.gartenia.djyangmerasa.ditinggalpacanya;

/**
 * Fills the edit form from retrieved track info and opens dialog 2 after closing dialog 3.
 */
final class Audioplayer_1617285110_1e67eb9799$17 implements TrackInfoCallback {
	final Audioplayer_1617285110_1e67eb9799 outer;
	final AudioItem item;

	Audioplayer_1617285110_1e67eb9799$17(Audioplayer_1617285110_1e67eb9799 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);

		outer.cancelTrackInfoRequest();
		outer.editItemPath = item.path;
		if (trackInfo != null) {
			outer.editTitle = trackInfo.title;
			outer.editArtist = trackInfo.artist;
			outer.editAlbum = trackInfo.album;
		} else {
			// When no info comes back, the tag fields are cleared to empty so values from an
			// earlier edit do not stay.
			outer.editTitle = "";
			outer.editArtist = "";
			outer.editAlbum = "";
		}

		outer.editComment = "";
		outer.editDescription = item.description;

		outer.updateEditFields();

		// Set before refreshViews so the refresh shows edit mode.
		outer.isEditing = true;
		outer.refreshViews();

		outer.showDialog(2);
	}
}
