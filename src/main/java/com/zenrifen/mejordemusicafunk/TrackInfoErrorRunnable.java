/*
 * Handles a failed track-info request on the host activity: it removes dialog 3 and reports the
 * failure in a long toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1596259738_1a74241eff outer;
	
	TrackInfoErrorRunnable( Audioplayer_1596259738_1a74241eff hostActivity ) {
		this.outer = hostActivity;
	}

	@Override
	public final void run(){
		this.outer.removeDialog( 3 );
		Toast.makeText( this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
