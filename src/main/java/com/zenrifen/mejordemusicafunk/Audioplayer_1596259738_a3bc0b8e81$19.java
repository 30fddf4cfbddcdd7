/*
 * Runnable that dismisses dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying
 * track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_a3bc0b8e81$19
  implements Runnable
{
  final Audioplayer_1596259738_a3bc0b8e81 owner;

  Audioplayer_1596259738_a3bc0b8e81$19(Audioplayer_1596259738_a3bc0b8e81 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
