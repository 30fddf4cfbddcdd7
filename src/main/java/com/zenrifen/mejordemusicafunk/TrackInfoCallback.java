package com.zenrifen.mejordemusicafunk;

final class TrackInfoCallback implements TrackInfoListener {

	final Audioplayer_1596259738_0d359287fd owner;
	final AudioItem item;

	TrackInfoCallback(final Audioplayer_1596259738_0d359287fd owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Actualiza la UI una vez que la información para mostrar es precargada de
	 * acuerdo al resultado de la ejecución del hilo que trae los datos.
	 * 
	 * @param trackInfo
	 *            resultado de la descarga
	 */
	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {

		owner.removeDialog(3);
		
		// Reset first so fields from the previous track do not carry over. Path and label always
		// come from the item, even when trackInfo is null.
		owner.resetTrackInfoState();
		owner.trackInfoPath = item.path;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoTitle = trackInfo.title;
			owner.trackInfoPortrait = trackInfo.portrait;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoTitle = "";
			owner.trackInfoPortrait = "";
		}
		owner.trackInfoAuthorPortrait = "";
		owner.trackInfoLabel = item.label;
		owner.applyTrackInfoState();
		// Marked as shown before the dialog is prepared and displayed.
		owner.trackInfoShown = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
