package com.zenrifen.mejordemusicafunk;

/**
 * Title and description always come from the item. Artist, album and genre come from trackInfo, or
 * are blank when it is null.
 */
final class AudioDetailsListener implements TrackInfoListener {
	final Audioplayer_1596259738_69d392e4ad owner;
	final AudioItem item;

	AudioDetailsListener(Audioplayer_1596259738_69d392e4ad owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDetailsLoaded(TrackInfo trackInfo) {
		// Dialog 3 fetches the details, dialog 2 shows them
		owner.removeDialog(3);
		owner.cancelTrackInfoRequest();
		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		owner.updateTrackDetails();
		// Set before the dialog is prepared and shown.
		owner.trackDetailsShown = true;
		owner.prepareTrackDetailsDialog();
		owner.showDialog(2);
	}
}
