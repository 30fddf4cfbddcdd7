/*
 * Closes the fetching-track-info dialog and shows a long toast saying track info could not be
 * obtained, using the owner as the toast's context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
	private final Audioplayer_1596259739_32cb17a153 owner;

	ShowTrackInfoErrorTask(Audioplayer_1596259739_32cb17a153 owner) {
		this.owner = owner;
	}

	@Override
	public void run() { 
		// 3: fetching track info dialog
		owner.removeDialog(3); 
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
