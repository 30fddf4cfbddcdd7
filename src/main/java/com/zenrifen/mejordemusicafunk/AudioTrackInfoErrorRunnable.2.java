/*
 * Runs as a task that closes dialog 3, then shows a long toast saying the track info could not be
 * obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioTrackInfoErrorRunnable implements Runnable {

	private final Audioplayer_1596259739_a23d919843 outer;

	AudioTrackInfoErrorRunnable(Audioplayer_1596259739_a23d919843 outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).
				show();
	}
}
