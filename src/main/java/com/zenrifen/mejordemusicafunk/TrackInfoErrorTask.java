package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audioplayer_1596259738_0d359287fd owner;

	TrackInfoErrorTask(final Audioplayer_1596259738_0d359287fd owner) {
		this.owner = owner;
	}

	/**
	 * Actualiza la UI en caso de error al tratar de capturar la información de
	 * la pista.
	 */
	@Override
	public final void run() {
		// The dialog is removed first so it does not stay open behind the error toast.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
