package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_7d811aa671$19 implements Runnable {

	final Audioplayer_1596259738_7d811aa671 this$0;

	Audioplayer_1596259738_7d811aa671$19(Audioplayer_1596259738_7d811aa671 player) {
		super();
		this$0 = player;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
