/*
 * Removes the waiting dialog and shows a long toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

// Track info error runnable.
final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1596259738_d67b951f62 outer;
	
	TrackInfoErrorRunnable(Audioplayer_1596259738_d67b951f62 _outer) {
		outer = _outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer,  R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
