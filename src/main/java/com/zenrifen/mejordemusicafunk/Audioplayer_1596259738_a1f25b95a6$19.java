/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_a1f25b95a6$19
  implements Runnable
{
  final Audioplayer_1596259738_a1f25b95a6 activity;

  Audioplayer_1596259738_a1f25b95a6$19(Audioplayer_1596259738_a1f25b95a6 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
