/*
 * Runnable that removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_24cf443fcc$19
  implements Runnable
{
  final Audioplayer_1596259738_24cf443fcc owner;

  Audioplayer_1596259738_24cf443fcc$19(Audioplayer_1596259738_24cf443fcc owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
