/*
 * Closes dialog 3 on the player and shows the unable_to_get_track_info string as a toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_7d811aa671$19 implements Runnable {

	final Audioplayer_1596259738_7d811aa671 outer;

	Audioplayer_1596259738_7d811aa671$19(Audioplayer_1596259738_7d811aa671 player) {
		super();
		outer = player;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
