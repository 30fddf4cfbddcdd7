package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

/*
 * Tells the user that the track info could not be retrieved.
 */
final class Audioplayer_1596259738_348e255a66TrackInfoErrorNotifier implements Runnable {
	
	final Audioplayer_1596259738_348e255a66 audioplayer;
	
	Audioplayer_1596259738_348e255a66TrackInfoErrorNotifier(Audioplayer_1596259738_348e255a66 activity) {
		this.audioplayer = activity;
	}
	
	@Override
	public final void run() {
		// The progress dialog is removed first so it does not stay open behind the toast.
		audioplayer.removeDialog(3);  // dialog shown while the info is retrieved
		
		Toast.makeText(audioplayer,
		        R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
