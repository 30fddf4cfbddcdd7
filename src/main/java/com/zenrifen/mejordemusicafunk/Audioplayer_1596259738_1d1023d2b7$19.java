/*
 * A Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast over
 * the owner.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_1d1023d2b7$19 implements Runnable {

	final Audioplayer_1596259738_1d1023d2b7 owner;

	Audioplayer_1596259738_1d1023d2b7$19(final Audioplayer_1596259738_1d1023d2b7 audioPlayer) {
		this.owner = audioPlayer;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info,
			1).show();
	}
}
