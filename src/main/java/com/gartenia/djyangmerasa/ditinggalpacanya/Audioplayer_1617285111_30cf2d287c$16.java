package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$16
  implements Downloader.ResultListener
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  Audioplayer_1617285111_30cf2d287c$16(AudioplayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    this$0.handleDownloadResult(val$item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only status codes -3 and -1 update the activity's download message; all other codes are
    // ignored.
    if ((code == -3) || (code == -1)) {
      this$0.failedUri = message;
    }
  }
}
