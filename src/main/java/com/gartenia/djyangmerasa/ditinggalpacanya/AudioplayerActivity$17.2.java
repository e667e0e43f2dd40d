package com.gartenia.djyangmerasa.ditinggalpacanya;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem audioItem)
	{
		owner = this$0;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is closed before dialog 2 is shown with the gathered details.
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		owner.trackTitle = item.title;
		// Missing track info blanks the fields instead of keeping values from the previous track.
		if (trackInfo != null)
		{
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		}
		else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.access$5100(owner);
		owner.trackInfoLoaded = true;
		AudioplayerActivity.access$5500(owner);
		owner.showDialog(2);
	}
}
