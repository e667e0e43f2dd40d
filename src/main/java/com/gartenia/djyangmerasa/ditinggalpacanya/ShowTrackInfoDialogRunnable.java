package com.gartenia.djyangmerasa.ditinggalpacanya;

final class ShowTrackInfoDialogRunnable implements Runnable {
    final Audioplayer_1617285110_5e925de893 owner;
    final AudioItem paramAudioItem;

    ShowTrackInfoDialogRunnable(Audioplayer_1617285110_5e925de893 owner, AudioItem item) {
        this.owner = owner;
        this.paramAudioItem = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Same steps as the track-info callback but with every field except title and url blank,
        // for when no info lookup is made.
        this.owner.removeDialog(3);
        Audioplayer_1617285110_5e925de893.access$5300(this.owner);
        Audioplayer_1617285110_5e925de893.access$5500(this.owner);
        this.owner.infoTitle = this.paramAudioItem.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.paramAudioItem.url;
        Audioplayer_1617285110_5e925de893.access$5100(this.owner);
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
