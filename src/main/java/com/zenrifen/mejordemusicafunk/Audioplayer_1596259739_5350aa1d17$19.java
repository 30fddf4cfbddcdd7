/*
 * Runnable that removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_5350aa1d17$19
	implements Runnable
{
	final Audioplayer_1596259739_5350aa1d17 outer;

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	Audioplayer_1596259739_5350aa1d17$19(Audioplayer_1596259739_5350aa1d17 audioplayer)
	{
		outer = audioplayer;
	}
}
