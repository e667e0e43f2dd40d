package com.gartenia.djyangmerasa.ditinggalpacanya;

final class DownloadResultListener implements Downloader.ResultListener {
    final AudioplayerActivity owner;
    final AudioItem paramAudioItem;

    DownloadResultListener(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.paramAudioItem = item;
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener
    public final void onResult(DownloadResult result) {
        this.owner.handleDownloadResult(this.paramAudioItem, result);
    }

    @Override // com.gartenia.djyangmerasa.ditinggalpacanya.Downloader.ResultListener
    public final void onError(String msg, int resultCode) {
        // Only result codes -3 and -1 record the message; other errors are dropped here.
        if (resultCode == -3 || resultCode == -1) {
            this.owner.failedUri = msg;
        }
    }
}
