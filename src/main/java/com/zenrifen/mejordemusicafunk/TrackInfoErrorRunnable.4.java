/*
 * Dismisses the activity's busy dialog (id 3), then shows the unable_to_get_track_info string as a
 * long toast over that activity.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	/**
	 * Activity whose dialog is removed and which serves as the toast's context.
	 */
	final AudioPlayerActivity activity;

	TrackInfoErrorRunnable(AudioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dismiss the "busy" dialog
		activity.removeDialog(3);

		// Brief error to user
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
