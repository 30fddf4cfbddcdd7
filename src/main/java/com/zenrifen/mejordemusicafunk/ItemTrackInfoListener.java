/*
 * Fills the player's track-info fields for one audio item from a received TrackInfo, refreshes the
 * view, then removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class ItemTrackInfoListener implements TrackInfoListener {

	final AudioItem item;
	final Audioplayer_1596259738_88131263d6 player;
	
	ItemTrackInfoListener(Audioplayer_1596259738_88131263d6 player, AudioItem _item) {
		this.player = player;
		this.item = _item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Clearing runs before any field is assigned, so the values set below are what
		// updateTrackInfoView displays.
		player.removeDialog(3);
		Audioplayer_1596259738_88131263d6.clearTrackInfo(player);
		
		player.infoTitle = item.title;

		// A null info still leads to the dialog, with artist, album and genre set to empty strings
		// rather than null.
		if (info != null) {
			// Get the information from the track info
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoGenre = info.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		// The comment is blank and the description comes from the item in both branches, never
		// from TrackInfo.
		player.infoComment = "";
		player.infoDescription = this.item.description;
		Audioplayer_1596259738_88131263d6.updateTrackInfoView(player);
		player.showingTrackInfo = true;
		
		Audioplayer_1596259738_88131263d6.closeTrackInfo(player);
		player.showDialog(2);
	}
}
