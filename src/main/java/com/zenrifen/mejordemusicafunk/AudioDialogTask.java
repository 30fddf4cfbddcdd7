/*
 * Shows the details dialog for an audio item when no fetched details are used: it clears the
 * owner's info fields, fills only the title and description from the item, blanks the rest, and
 * replaces dialog 3 with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioDialogTask implements Runnable {
	final Audioplayer_1596259738_69d392e4ad owner;
	final AudioItem item;

	AudioDialogTask(Audioplayer_1596259738_69d392e4ad owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 fetches the details, dialog 2 shows them
		owner.removeDialog(3);
		Audioplayer_1596259738_69d392e4ad.clearTrackInfo(owner);
		Audioplayer_1596259738_69d392e4ad.closeTrackInfo(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1596259738_69d392e4ad.updateTrackInfoView(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
