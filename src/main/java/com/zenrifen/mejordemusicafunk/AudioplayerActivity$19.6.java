/*
 * Dismisses dialog 3 and shows a long toast built from the unable_to_get_track_info string
 * resource.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity player;

	AudioplayerActivity$19(AudioplayerActivity activity) {
		player = activity;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
