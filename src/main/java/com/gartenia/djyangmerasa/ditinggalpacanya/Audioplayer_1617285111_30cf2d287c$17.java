/*
 * Receives track info for one audio item and fills the activity's info fields from it, using empty
 * strings for artist, album and genre when the info is null. It first removes dialog 3 and cancels
 * the pending request, then marks info loaded, refreshes and shows dialog 2.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$17
  implements TrackInfoCallback
{
  final AudioplayerActivity player;
  final AudioItem audioItem;

  Audioplayer_1617285111_30cf2d287c$17(AudioplayerActivity activity, AudioItem item)
  {
    player = activity;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    player.removeDialog(3);
    player.cancelTrackInfoRequest();
    player.infoTitle = audioItem.title;
    if (trackInfo != null)
    {
      player.infoArtist = trackInfo.artist;
      player.infoAlbum = trackInfo.album;
      player.infoGenre = trackInfo.genre;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoGenre = "";
    }
    player.infoComment = "";
    player.infoUrl = audioItem.url;
    player.updateTrackInfo();
    player.trackInfoLoaded = true;
    player.refreshState();
    player.showDialog(2);
  }
}
