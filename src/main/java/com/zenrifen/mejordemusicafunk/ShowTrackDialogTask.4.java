/*
 * Fills the owner's track fields from the item's title and path alone, with artist, genre,
 * description and comment blank, then replaces the fetching dialog with the track dialog.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogTask implements Runnable {
	private final AudioItem item; 
	private final Audioplayer_1596259739_32cb17a153 owner;

	ShowTrackDialogTask(Audioplayer_1596259739_32cb17a153 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	public void run() {  
		// 3: fetching track info dialog
		owner.removeDialog(3);
		// Old track data is cleared first, so no value from an earlier track is left in the fields
		// set below.
		owner.removeTrackData();
		owner.showStream();
		owner.trackTitle = item.title; 
		owner.trackArtist = "";
		owner.trackGenre = "";
		owner.trackDescription = ""; 
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.showTrackDialog();
		// Set after showTrackDialog and before the track dialog opens.
		owner.trackInfoAvailable = true; 
		// 2: track dialog
		owner.showDialog(2);
	}
}
