/*
 * Removes dialog 3 and shows a toast saying that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_65bb592e33$19 implements Runnable {

        final Audioplayer_1596259739_65bb592e33 outer;

        Audioplayer_1596259739_65bb592e33$19(Audioplayer_1596259739_65bb592e33 outer) {
            this.outer = outer;
        }
        
        @Override
        public final void run()
        {
            outer.removeDialog(3);
            // Duration 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
        }
    }
