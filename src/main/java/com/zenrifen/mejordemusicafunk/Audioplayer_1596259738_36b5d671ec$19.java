/*
 * A Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
	final Audioplayer_1596259738_36b5d671ec outer;
	
	TrackInfoErrorNotifier(final Audioplayer_1596259738_36b5d671ec audioPlayer) {
		this.outer = audioPlayer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
        Toast.makeText(
        		outer,
        		R.string.unable_to_get_track_info,
        		Toast.LENGTH_LONG
        ).show();
	}
}
