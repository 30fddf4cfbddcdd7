/*
 * Removes dialog 3 and reports that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_589607417a$19
  implements Runnable
{
  final Audioplayer_1596259738_589607417a outer;

  Audioplayer_1596259738_589607417a$19(Audioplayer_1596259738_589607417a activity)
  {
    this.outer = activity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // The duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
