package com.gartenia.djyangmerasa.ditinggalpacanya;

final class AudioplayerActivity$18 implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity this$0, AudioItem audioItem)
	{
		owner = this$0;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		// Same result as the callback given null track info, used when no info can be fetched.
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		AudioplayerActivity.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.access$5100(owner);
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
