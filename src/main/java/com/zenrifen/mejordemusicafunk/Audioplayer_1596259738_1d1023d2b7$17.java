/*
 * A track-info callback that clears the owner's info, fills the title and description from the
 * item, and takes artist, album and year from the TrackInfo. It then refreshes the view, sets
 * showingTrackInfo, calls closeTrackInfo and shows dialog 2, after first removing dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_1d1023d2b7$17 implements TrackInfoListener {
	final Audioplayer_1596259738_1d1023d2b7 owner;
	final AudioItem item;

	Audioplayer_1596259738_1d1023d2b7$17(final Audioplayer_1596259738_1d1023d2b7 paramAudioPlayer,
		final AudioItem paramAudioItem) {
		owner = paramAudioPlayer;

		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo paramTrackInfo) {
		owner.removeDialog(3);
		Audioplayer_1596259738_1d1023d2b7.clearTrackInfo(owner);
		owner.infoTitle = this.item.title;

		// With null info, artist, album and year are blank; genre is always blank.
		if (paramTrackInfo != null) {
			owner.infoArtist = paramTrackInfo.artist;
			owner.infoAlbum = paramTrackInfo.album;
			owner.infoYear = paramTrackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}

		owner.infoGenre = "";
		owner.infoDescription = this.item.description;

		Audioplayer_1596259738_1d1023d2b7.updateTrackInfoView(owner);

		owner.showingTrackInfo = true;

		Audioplayer_1596259738_1d1023d2b7.closeTrackInfo(owner);

		owner.showDialog(2);
	}
}
