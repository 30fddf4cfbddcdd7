/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got. It holds only
 * the player reference.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class ShowTrackErrorRunnable
	implements Runnable {
	final Audioplayer_1596259739_ea06c21ccc player;
			
	ShowTrackErrorRunnable(Audioplayer_1596259739_ea06c21ccc messageHandler) {
		super();
		this.player = messageHandler;
	}
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
