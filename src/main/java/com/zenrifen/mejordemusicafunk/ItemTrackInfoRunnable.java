/*
 * Shows the track-info dialog for an item when no TrackInfo is available: the title and
 * description come from the item and every other field is an empty string.
 */
package com.zenrifen.mejordemusicafunk;

/**
 * Matches the null-info path of ItemTrackInfoListener, except closeTrackInfo runs before the
 * dialog fields are filled.
 */
final class ItemTrackInfoRunnable implements Runnable {

	final AudioItem item;
	final Audioplayer_1596259738_88131263d6 player;
	
	ItemTrackInfoRunnable(Audioplayer_1596259738_88131263d6 player, AudioItem _item) {
		this.player = player;
		this.item = _item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1596259738_88131263d6.clearTrackInfo(player);
		Audioplayer_1596259738_88131263d6.closeTrackInfo(player);
		
		// These fields are set before updateTrackInfoView so the view shows this item.
		player.infoTitle = this.item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = this.item.description;
		Audioplayer_1596259738_88131263d6.updateTrackInfoView(player);
		player.showingTrackInfo = true;
		
		// Dialog 2 opens only after showingTrackInfo is true.
		player.showDialog(2);
	}
}
