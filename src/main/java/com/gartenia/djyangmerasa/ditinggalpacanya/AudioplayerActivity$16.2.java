package com.gartenia.djyangmerasa.ditinggalpacanya;

final class AudioplayerActivity$16 implements Downloader.ResultListener
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem audioItem)
	{
		owner = this$0;
		item = audioItem;
	}

	@Override
	public final void onResult(DownloadResult downloadResult)
	{
		// Hands the download result back to the activity together with the item it belongs to.
		AudioplayerActivity.access$3300(owner, item, downloadResult);
	}

	@Override
	public final void onStatus(String s, int j)
	{
		// Only status codes -3 and -1 record the message; other codes are ignored.
		if (j == -3 || j == -1)
		{
			owner.downloadError = s;
		}
	}
}
