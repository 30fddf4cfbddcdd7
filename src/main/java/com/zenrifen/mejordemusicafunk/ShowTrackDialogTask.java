package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogTask implements Runnable {

	final Audioplayer_1596259738_0d359287fd owner;
	final AudioItem item;

	ShowTrackDialogTask(final Audioplayer_1596259738_0d359287fd owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Actualiza la UI sin esperar la información de la pista. Los campos de la
	 * pista estarán vacíos hasta que la información esté disponible.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1596259738_0d359287fd.clearTrackInfo(owner);
		Audioplayer_1596259738_0d359287fd.closeTrackInfo(owner);
		// The fields are set after closeTrackInfo, so the dialog opens with only location, title
		// and description until the info arrives.
		owner.infoLocation = item.location;
		owner.infoArtist = "";
		owner.infoTitle = item.title;
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1596259738_0d359287fd.updateTrackInfoView(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);

	}

}
