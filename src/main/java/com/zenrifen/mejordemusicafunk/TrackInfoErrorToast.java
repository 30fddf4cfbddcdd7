/*
 * Closes the dialog that fetches the details on the owner and shows a long toast saying the track
 * details could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	final Audioplayer_1596259738_69d392e4ad owner;

	TrackInfoErrorToast(Audioplayer_1596259738_69d392e4ad owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Dialog 3 fetches the track details
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
