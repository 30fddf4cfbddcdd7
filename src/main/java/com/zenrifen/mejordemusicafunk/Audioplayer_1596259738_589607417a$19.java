package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_589607417a$19
  implements Runnable
{
  final Audioplayer_1596259738_589607417a this$0;

  Audioplayer_1596259738_589607417a$19(Audioplayer_1596259738_589607417a activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
