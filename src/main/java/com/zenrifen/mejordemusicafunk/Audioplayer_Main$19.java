/*
 * Removes dialog 3 and shows a long toast with R.string.unable_to_get_track_info on the activity.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_Main$19
  implements Runnable
{
  final Audioplayer_Main outer;
  
  Audioplayer_Main$19(Audioplayer_Main paramAudioplayer_Main)
  {
    this.outer = paramAudioplayer_Main;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
