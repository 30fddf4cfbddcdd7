/*
 * A Runnable that shows track info with only the item's title and description, leaving artist,
 * album, year and genre blank. Unlike the $17 callback, it calls closeTrackInfo before filling the
 * fields rather than after updating the view.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_1d1023d2b7$18 implements Runnable {

	final Audioplayer_1596259738_1d1023d2b7 owner;
	final AudioItem item;

	Audioplayer_1596259738_1d1023d2b7$18(final Audioplayer_1596259738_1d1023d2b7 paramAudioPlayer,
		final AudioItem paramAudioItem) {
		this.owner = paramAudioPlayer;

		this.item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Audioplayer_1596259738_1d1023d2b7.clearTrackInfo(this.owner);
		Audioplayer_1596259738_1d1023d2b7.closeTrackInfo(this.owner);

		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoYear = "";
		this.owner.infoGenre = "";
		this.owner.infoDescription = this.item.description;

		Audioplayer_1596259738_1d1023d2b7.updateTrackInfoView(this.owner);

		this.owner.showingTrackInfo = true;

		this.owner.showDialog(2);
	}
}
