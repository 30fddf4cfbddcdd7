/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_e097f6718c$19 implements Runnable {
	final Audioplayer_1596259738_e097f6718c outer;

	Audioplayer_1596259738_e097f6718c$19 ( final Audioplayer_1596259738_e097f6718c outer2 ) {
		this.outer = outer2;
	}

	@Override
	public final void run() {
		this.outer.removeDialog( 3 );
		// could not get track info
		Toast.makeText(
			this.outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG ).show();
	}
}
