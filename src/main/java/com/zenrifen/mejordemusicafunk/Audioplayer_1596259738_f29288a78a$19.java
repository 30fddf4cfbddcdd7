/*
 * Removes dialog 3 from the owner and shows a toast with the unable_to_get_track_info message.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_f29288a78a$19 implements Runnable
{
	final Audioplayer_1596259738_f29288a78a owner;

	Audioplayer_1596259738_f29288a78a$19(Audioplayer_1596259738_f29288a78a owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
