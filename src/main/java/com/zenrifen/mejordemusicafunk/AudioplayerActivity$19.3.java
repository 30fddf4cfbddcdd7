/*
 * Runnable that dismisses dialog 3 and reports in a toast that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
   final AudioplayerActivity outer;

   AudioplayerActivity$19(AudioplayerActivity activity) {
      this.outer = activity;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
   }
}
