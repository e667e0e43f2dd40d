package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_1617285111_30cf2d287c$16
  implements Downloader.ResultListener
{
  final AudioplayerActivity player;
  final AudioItem audioItem;

  Audioplayer_1617285111_30cf2d287c$16(AudioplayerActivity activity, AudioItem item)
  {
    player = activity;
    audioItem = item;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    player.handleDownloadResult(audioItem, result);
  }

  @Override
  public final void onError(String uri, int code)
  {
    // Only status codes -3 and -1 update the activity's failed uri; all other codes are
    // ignored.
    if ((code == Downloader.ERROR_NO_CONNECTION) || (code == Downloader.ERROR_FAILED)) {
      player.failedUri = uri;
    }
  }
}
