/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_74596a779b$19 implements Runnable {
	final Audioplayer_1596259738_74596a779b outer;

	Audioplayer_1596259738_74596a779b$19(Audioplayer_1596259738_74596a779b activity) {
		this.outer = activity;

	}
	@Override
	public final void run() {
		this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
