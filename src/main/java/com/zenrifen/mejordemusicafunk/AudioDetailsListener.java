/*
 * Receives the track details fetched for one audio item, copies them into the owner's info fields
 * and swaps the fetching dialog for the display dialog. Missing details become empty strings,
 * while the title and description always come from the item itself.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioDetailsListener implements TrackInfoListener {
	final Audioplayer_1596259738_69d392e4ad owner;
	final AudioItem item;

	AudioDetailsListener(Audioplayer_1596259738_69d392e4ad owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 fetches the details, dialog 2 shows them
		owner.removeDialog(3);
		Audioplayer_1596259738_69d392e4ad.clearTrackInfo(owner);
		owner.infoTitle = item.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// The comment is always cleared, because none is copied from trackInfo.
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1596259738_69d392e4ad.updateTrackInfoView(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1596259738_69d392e4ad.closeTrackInfo(owner);
		owner.showDialog(2);
	}
}
