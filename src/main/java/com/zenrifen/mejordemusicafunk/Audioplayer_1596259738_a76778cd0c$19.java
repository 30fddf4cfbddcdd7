/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string when track info
 * cannot be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_a76778cd0c$19
  implements Runnable
{
  final Audioplayer_1596259738_a76778cd0c activity;
  
  Audioplayer_1596259738_a76778cd0c$19(Audioplayer_1596259738_a76778cd0c activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
