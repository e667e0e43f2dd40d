package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class Audioplayer_1617285111_30cf2d287c$19
  implements Runnable
{
  final AudioplayerActivity this$0;

  Audioplayer_1617285111_30cf2d287c$19(AudioplayerActivity activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
