package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audioplayer_MP3Player$19
        implements Runnable
{
    final AudioplayerActivity this$0;

    Audioplayer_MP3Player$19(AudioplayerActivity player)
    {
        this.this$0 = player;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
