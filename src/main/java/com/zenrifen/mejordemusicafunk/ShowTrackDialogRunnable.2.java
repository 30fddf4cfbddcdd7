/*
 * Resets the player's track-info fields to the item's name and source and blanks the others,
 * refreshes the info view, marks the info ready, then removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogRunnable
	implements Runnable {
	final Audioplayer_1596259739_ea06c21ccc player;
	final AudioItem item;
			
	ShowTrackDialogRunnable(Audioplayer_1596259739_ea06c21ccc messageHandler,
			                AudioItem item) {
		super();
		this.player = messageHandler;
		this.item = item;
	}
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audioplayer_1596259739_ea06c21ccc. clearTrackInfo(this.player);
		Audioplayer_1596259739_ea06c21ccc. closeTrackInfo(this.player);
		this.player.infoName = this.item.name;
		this.player.infoTitle = "";
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoDetails = "";
		this.player.infoSource = this.item.source;
		Audioplayer_1596259739_ea06c21ccc. updateTrackInfoView(this.player);
		// infoReady is set only after the view update and just before dialog 2 is shown.
		this.player.infoReady = true;
		this.player.showDialog(2);
	}
}
