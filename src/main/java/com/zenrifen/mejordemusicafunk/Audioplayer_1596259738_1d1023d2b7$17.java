package com.zenrifen.mejordemusicafunk;

/**
 * Fills the owner's track info fields, then replaces dialog 3 with dialog 2. Null info blanks
 * artist, album and year; genre is always blank.
 */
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
		Audioplayer_1596259738_1d1023d2b7.access$5300(owner);
		owner.trackInfoTitle = this.item.title;

		if (paramTrackInfo != null) {
			owner.trackInfoArtist = paramTrackInfo.artist;
			owner.trackInfoAlbum = paramTrackInfo.album;
			owner.trackInfoYear = paramTrackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoGenre = "";
		owner.trackInfoDescription = this.item.description;

		Audioplayer_1596259738_1d1023d2b7.access$5100(owner);

		// Set only after every field is filled and before dialog 2 is shown.
		owner.trackInfoLoaded = true;

		Audioplayer_1596259738_1d1023d2b7.access$5500(owner);

		owner.showDialog(2);
	}
}
