/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * it touches no info fields.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_002bd31af1$19 implements Runnable {
	final Audioplayer_1596259738_002bd31af1 outer;
	
	Audioplayer_1596259738_002bd31af1$19(final Audioplayer_1596259738_002bd31af1 mainActivity) {
		this.outer = mainActivity;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
