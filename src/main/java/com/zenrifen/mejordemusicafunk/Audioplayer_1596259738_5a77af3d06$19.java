/*
 * Handles a track-info lookup that failed by removing dialog 3 and showing the
 * unable_to_get_track_info message as a long toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_5a77af3d06$19 implements Runnable {

	Audioplayer_1596259738_5a77af3d06$19(Audioplayer_1596259738_5a77af3d06 audioplayer) {
		this.activity = audioplayer;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1596259738_5a77af3d06 activity;
}
