/*
 * as a Runnable, removes dialog 3 and shows a toast with the unable_to_get_track_info string in
 * the outer player's context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_b6677dc688$19 implements Runnable
{
	final Audioplayer_1596259738_b6677dc688 outer;
	Audioplayer_1596259738_b6677dc688$19(Audioplayer_1596259738_b6677dc688 audioplayer_1596259738_b6677dc)
	{
		super();
		outer = audioplayer_1596259738_b6677dc;
	}
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
