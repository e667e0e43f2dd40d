/*
 * Relays one download's outcome back to the activity: a result goes to handleDownloadResult
 * together with the audio item, while an error records the uri in the activity's failedUri field
 * only for ERROR_NO_CONNECTION or ERROR_FAILED.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

final class Audioplayer_MP3Player$16
        implements Downloader.ResultListener
{
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_MP3Player$16(AudioplayerActivity player, AudioItem item)
    {
        this.activity = player;
        this.audioItem = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        this.activity.handleDownloadResult(this.audioItem, result);
    }

    @Override
    public final void onError(String uri, int code)
    {
        // Only codes -3 and -1 record the uri as the failed one; other status codes are
        // ignored.
        if ((code == Downloader.ERROR_NO_CONNECTION) || (code == Downloader.ERROR_FAILED)) {
            this.activity.failedUri = uri;
        }
    }
}
