package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
	final AudioplayerActivity owner;

	AudioplayerActivity$19(AudioplayerActivity this$0)
	{
		owner = this$0;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		// The duration value 1 equals Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
