/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, using the
 * player as the context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {

	final Audioplayer_1596259738_88131263d6 player;
	
	UnableToGetTrackInfoRunnable(Audioplayer_1596259738_88131263d6 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
