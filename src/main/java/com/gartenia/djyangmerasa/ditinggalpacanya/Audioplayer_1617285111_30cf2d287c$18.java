package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$18(AudioplayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.cancelTrackInfoRequest();
    this$0.refreshState();
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoUrl = val$item.url;
    this$0.updateTrackInfo();
    this$0.trackInfoLoaded = true;
    this$0.showDialog(2);
  }
}
