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
	public final void onTrackInfo(final TrackInfo trackInfo) {

		owner.removeDialog(3);
		
		// Reset first so fields from the previous track do not carry over. Location and description always
		// come from the item, even when trackInfo is null.
		Audioplayer_1596259738_0d359287fd.clearTrackInfo(owner);
		owner.infoLocation = item.location;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoTitle = trackInfo.title;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoTitle = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1596259738_0d359287fd.updateTrackInfoView(owner);
		// Marked as shown before the dialog is prepared and displayed.
		owner.showingTrackInfo = true;
		Audioplayer_1596259738_0d359287fd.closeTrackInfo(owner);
		owner.showDialog(2);
	}
}
