package com.gartenia.djyangmerasa.ditinggalpacanya;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1617285110_5e925de893 owner;
    final AudioItem paramAudioItem;

    TrackInfoLoadedCallback(Audioplayer_1617285110_5e925de893 owner, AudioItem item) {
        this.owner = owner;
        this.paramAudioItem = item;
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.TrackInfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3 before the info dialog 2 is shown, so both are never up at once.
        this.owner.removeDialog(3);
        Audioplayer_1617285110_5e925de893.access$5300(this.owner);
        this.owner.infoTitle = this.paramAudioItem.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            // Without track info the fields are blanked so values from an earlier track are not
            // shown.
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.paramAudioItem.url;
        Audioplayer_1617285110_5e925de893.access$5100(this.owner);
        this.owner.trackInfoShown = true;
        Audioplayer_1617285110_5e925de893.access$5500(this.owner);
        // Fields must be filled before showDialog so the dialog is built with this track's data.
        this.owner.showDialog(2);
    }
}
