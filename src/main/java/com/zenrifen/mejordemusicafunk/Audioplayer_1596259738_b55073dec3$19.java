/*
 * Removes dialog 3 and tells the user that track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_b55073dec3$19
				implements Runnable
{
  final Audioplayer_1596259738_b55073dec3 outer;

  Audioplayer_1596259738_b55073dec3$19(Audioplayer_1596259738_b55073dec3 audioplayer_1596259738_b55073dec3) {
    outer = audioplayer_1596259738_b55073dec3;
  }

  @Override
  public final void run()
				{
          outer.removeDialog(3);
          // A duration of 1 equals Toast.LENGTH_LONG.
          Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
				}
}
