package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1596259739_e2ff41ef4c$19 implements Runnable {
  final /* synthetic */ Audioplayer_1596259739_e2ff41ef4c this$0;

  Audioplayer_1596259739_e2ff41ef4c$19(Audioplayer_1596259739_e2ff41ef4c this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
