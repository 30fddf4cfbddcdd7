/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_41380bccb1$19 implements Runnable {

	Audioplayer_1596259738_41380bccb1$19(Audioplayer_1596259738_41380bccb1 audioplayer1) {
		this.player = audioplayer1;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	private final Audioplayer_1596259738_41380bccb1 player;
}
