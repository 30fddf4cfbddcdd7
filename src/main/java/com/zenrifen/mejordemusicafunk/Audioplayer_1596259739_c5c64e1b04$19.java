/*
 * Removes dialog 3 from the given instance and shows a toast with the unable_to_get_track_info
 * string, using the instance as the toast's context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_c5c64e1b04$19 implements Runnable {
	final Audioplayer_1596259739_c5c64e1b04 activity;
	
	Audioplayer_1596259739_c5c64e1b04$19(Audioplayer_1596259739_c5c64e1b04 activity) {
		this.activity = activity;
		return;
	}
	
	@Override
	final public void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
		return;
	}
}
