package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$18
  implements Runnable
{
  final Audioplayer_1617285111_30cf2d287c this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$18(Audioplayer_1617285111_30cf2d287c activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1617285111_30cf2d287c.access$5300(this$0);
    Audioplayer_1617285111_30cf2d287c.access$5500(this$0);
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoSource = val$item.source;
    Audioplayer_1617285111_30cf2d287c.access$5100(this$0);
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
