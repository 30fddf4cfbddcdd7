/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity outer;

	AudioplayerActivity$19(AudioplayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}		
}
