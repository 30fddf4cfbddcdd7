package com.zenrifen.mejordemusicafunk;

final class TrackLoadCallback implements TrackDataLoader.TrackLoadListener {
	
	final Audioplayer_1596259738_0d359287fd owner;
	final AudioItem item;
	
	TrackLoadCallback(final Audioplayer_1596259738_0d359287fd owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Entrega a la actividad el resultado de la descarga de la pista.
	 * 
	 * @param result resultado de la descarga
	 */
	@Override
	public final void onItemResult(final TrackData result) {

		Audioplayer_1596259738_0d359287fd.playTrack(owner, item, result);

	}

	@Override
	public final void onItemError(final String msg, final int errorCode) {
		// Only these two error codes store the message for the owner; other codes are ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.trackLoadError = msg;
		}
	}
}
