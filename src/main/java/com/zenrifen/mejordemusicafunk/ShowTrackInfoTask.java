package com.zenrifen.mejordemusicafunk;

/**
 * A command to show track info.
 *
 */
final class ShowTrackInfoTask implements Runnable {
	/**
	 * The audio player.
	 */
	private final AudioplayerActivity player;
	/**
	 * The audio item concerned.
	 */
	private final AudioItem item;

	/**
	 * @param audioPlayer the audio player
	 * @param item the audio item
	 */
	ShowTrackInfoTask(final AudioplayerActivity audioPlayer, final AudioItem item) {
		player = audioPlayer;
		this.item = item;
	}

	@Override
	public void run() {
		// These are the same steps as TrackInfoResultHandler with empty artist, album and year,
		// except that the in-progress dialog is shown before the fields are set.
		player.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(player);
		AudioplayerActivity.closeTrackInfo(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoLocation = item.location;

		// Then prepare the dialog
		AudioplayerActivity.updateTrackInfoView(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

}
