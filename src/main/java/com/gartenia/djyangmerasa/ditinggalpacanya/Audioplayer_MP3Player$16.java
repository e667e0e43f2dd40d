package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_MP3Player$16
        implements Downloader.ResultListener
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_MP3Player$16(AudioplayerActivity player, AudioItem item)
    {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        this.this$0.handleDownloadResult(this.val$item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message as the last error; other status codes are
        // ignored.
        if ((code == -3) || (code == -1)) {
            this.this$0.failedUri = message;
        }
    }
}
