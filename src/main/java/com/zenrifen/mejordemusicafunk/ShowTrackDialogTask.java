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
		owner.resetTrackInfoState();
		owner.prepareTrackInfoDialog();
		// The fields are set after prepareTrackInfoDialog, so the dialog opens with only path and
		// label until the info arrives.
		owner.trackInfoPath = item.path;
		owner.trackInfoArtist = "";
		owner.trackInfoTitle = "";
		owner.trackInfoPortrait = "";
		owner.trackInfoAuthorPortrait = "";
		owner.trackInfoLabel = item.label;
		owner.applyTrackInfoState();
		owner.trackInfoShown = true;
		owner.showDialog(2);

	}

}
