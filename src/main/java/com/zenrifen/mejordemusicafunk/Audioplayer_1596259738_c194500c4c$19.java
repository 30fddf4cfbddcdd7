/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info toast on the outer screen.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_c194500c4c$19 implements Runnable {

	    Audioplayer_1596259738_c194500c4c$19(Audioplayer_1596259738_c194500c4c outer) {
			this.outer = outer;
		}

		final Audioplayer_1596259738_c194500c4c outer;
		
		
		@Override
		public final void run() {
			this.outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
		}

	}
