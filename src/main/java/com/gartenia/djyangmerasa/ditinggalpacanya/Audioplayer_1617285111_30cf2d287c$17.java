package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$17
  implements TrackInfoCallback
{
  final Audioplayer_1617285111_30cf2d287c this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$17(Audioplayer_1617285111_30cf2d287c activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dismisses dialog 3 and shows dialog 2 once the info fields are filled in.
    this$0.removeDialog(3);
    Audioplayer_1617285111_30cf2d287c.access$5300(this$0);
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
    this$0.infoSource = val$item.source;
    Audioplayer_1617285111_30cf2d287c.access$5100(this$0);
    // Set only after every info field has been assigned.
    this$0.trackInfoReady = true;
    Audioplayer_1617285111_30cf2d287c.access$5500(this$0);
    this$0.showDialog(2);
  }
}
