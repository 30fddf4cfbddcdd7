package com.zenrifen.mejordemusicafunk;

/**
 * Matches the null-info path of ItemTrackInfoListener, except makeNarrationOption runs before the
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
		player.removeSplashScreen();
		player.makeNarrationOption();
		
		player.dialogTitle = this.item.title;
		player.dialogArtist = "";
		player.dialogAlbum = "";
		player.dialogGenre = "";
		player.dialogComment = "";
		player.dialogDescription = this.item.description;
		player.addRowsToDialog();
		player.trackInfoReady = true;
		
		player.showDialog(2);
	}
}
