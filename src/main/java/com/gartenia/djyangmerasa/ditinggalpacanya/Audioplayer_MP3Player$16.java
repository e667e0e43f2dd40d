package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_MP3Player$16
        implements Downloader.PlaybackListener
{
    final Audioplayer_MP3Player this$0;
    final AudioItem val$item;

    Audioplayer_MP3Player$16(Audioplayer_MP3Player player, AudioItem item)
    {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        Audioplayer_MP3Player.access$3300(this.this$0, this.val$item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only codes -3 and -1 record the message as the last error; other status codes are
        // ignored.
        if ((code == -3) || (code == -1)) {
            this.this$0.lastErrorMessage = message;
        }
    }
}
