package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$17
  implements TrackInfoCallback
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$17(AudioplayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dismisses dialog 3 and shows dialog 2 once the info fields are filled in.
    this$0.removeDialog(3);
    this$0.cancelTrackInfoRequest();
    this$0.infoTitle = val$item.title;
    if (trackInfo != null)
    {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoUrl = val$item.url;
    this$0.updateTrackInfo();
    // Set only after every info field has been assigned.
    this$0.trackInfoLoaded = true;
    this$0.refreshState();
    this$0.showDialog(2);
  }
}
