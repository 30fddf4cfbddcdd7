/*
 * On run, removes dialog 3 from the outer object and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_dc334d379f$19 implements Runnable {
	
	Audioplayer_1596259738_dc334d379f$19(Audioplayer_1596259738_dc334d379f outer) {
		this.outer=outer;
	}
	final Audioplayer_1596259738_dc334d379f outer;
    @Override
	public final void run() {
    	outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
