/*
 * Removes dialog 3 on the activity and shows the unable_to_get_track_info string as a long toast.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.widget.Toast;

final class Audioplayer_1617285111_30cf2d287c$19
  implements Runnable
{
  final AudioplayerActivity player;

  Audioplayer_1617285111_30cf2d287c$19(AudioplayerActivity activity)
  {
    player = activity;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
