/*
 * Fills the activity's info fields for one audio item with its title and url and empty artist,
 * album, genre and comment, after removing dialog 3 and cancelling the request. Unlike the
 * track-info callback, it calls refreshState before the fields change.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$18
  implements Runnable
{
  final AudioplayerActivity player;
  final AudioItem audioItem;

  Audioplayer_1617285111_30cf2d287c$18(AudioplayerActivity activity, AudioItem item)
  {
    player = activity;
    audioItem = item;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    player.cancelTrackInfoRequest();
    player.refreshState();
    player.infoTitle = audioItem.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoComment = "";
    player.infoUrl = audioItem.url;
    player.updateTrackInfo();
    player.trackInfoLoaded = true;
    player.showDialog(2);
  }
}
