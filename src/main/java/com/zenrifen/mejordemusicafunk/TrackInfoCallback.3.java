/*
 * Receives track info for an item, fills the owner's track fields from it, and replaces the
 * fetching dialog with the track dialog.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoCallback implements TrackInfoListener {
	private final AudioItem item;
	private final Audioplayer_1596259739_32cb17a153 owner;

	TrackInfoCallback(Audioplayer_1596259739_32cb17a153 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;   
	}
	@Override
	public final void onTrackInfo(final TrackInfo ti) {
		// 3: fetching track info dialog
		owner.removeDialog(3);
		owner.removeTrackData();
		owner.trackTitle = item.title; 
		// With no info, artist, genre and description are blank, so the dialog still shows title
		// and path.
		if (ti != null) {	
			owner.trackArtist = ti.artist;
			owner.trackGenre = ti.genre; 
			owner.trackDescription = ti.description; 
		} else {
			owner.trackArtist = "";
			owner.trackGenre = "";
			owner.trackDescription = ""; 
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.showTrackDialog();
		owner.trackInfoAvailable = true; 
		// Unlike the task without info, the stream is shown after the fields are set and the
		// dialog is prepared.
		owner.showStream();
		// 2: track dialog
		owner.showDialog(2);
	}
}
