/*
 * Runnable that fills the activity's info fields with only the captured item's title and URL,
 * blanking artist, album, year and comment, then shows dialog 2 in place of dialog 3. Here
 * refreshState runs before the fields change and before trackInfoLoaded is set.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_b7800f3c2b$18 implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    Audioplayer_1617285111_b7800f3c2b$18 (final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.refreshState();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
