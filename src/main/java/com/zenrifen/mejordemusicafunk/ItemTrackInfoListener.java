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
		player.removeDialog(3);
		player.removeSplashScreen();
		
		player.dialogTitle = item.title;

		// A null info still shows the dialog, with artist, album and genre left empty.
		if (info != null) {
			// Get the information from the track info
			player.dialogArtist = info.artist;
			player.dialogAlbum = info.album;
			player.dialogGenre = info.genre;
		} else {
			player.dialogArtist = "";
			player.dialogAlbum = "";
			player.dialogGenre = "";
		}
		player.dialogComment = "";
		player.dialogDescription = this.item.description;
		player.addRowsToDialog();
		// Set after the rows are added and before dialog 2 is shown.
		player.trackInfoReady = true;
		
		player.makeNarrationOption();
		player.showDialog(2);
	}
}
