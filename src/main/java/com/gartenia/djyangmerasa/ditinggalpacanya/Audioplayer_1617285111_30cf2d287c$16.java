package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$16
  implements Downloader.ResultListener
{
  final Audioplayer_1617285111_30cf2d287c this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$16(Audioplayer_1617285111_30cf2d287c activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    Audioplayer_1617285111_30cf2d287c.access$3300(this$0, val$item, result);
  }

  @Override
  public final void onStatusMessage(String message, int code)
  {
    // Only status codes -3 and -1 update the activity's download message; all other codes are
    // ignored.
    if ((code == -3) || (code == -1)) {
      this$0.downloadMessage = message;
    }
  }
}
