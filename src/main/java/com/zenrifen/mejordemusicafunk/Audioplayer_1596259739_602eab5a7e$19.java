/*
 * Runs on the player activity to dismiss dialog 3 and show a long toast saying the track info
 * could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_602eab5a7e$19 implements Runnable
{
	final Audioplayer_1596259739_602eab5a7e outer;

	Audioplayer_1596259739_602eab5a7e$19(Audioplayer_1596259739_602eab5a7e outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
