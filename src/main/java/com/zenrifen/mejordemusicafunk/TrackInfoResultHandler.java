package com.zenrifen.mejordemusicafunk;

/**
 * Result handler for track info.
 *
 */
final class TrackInfoResultHandler implements TrackInfoListener {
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
	TrackInfoResultHandler(final AudioplayerActivity audioPlayer, final AudioItem item) {
		player = audioPlayer;
		this.item = item;
	}

	@Override
	public void onTrackInfo(final TrackInfo result) {
		// All info fields are filled before updateTrackInfoView reads them.
		player.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(player);
		player.infoTitle = item.title;
		// Store the values first
		if (result != null) {
			player.infoArtist = result.artist;
			player.infoAlbum = result.album;
			player.infoYear = result.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoLocation = item.location;

		// Then prepare the dialog
		AudioplayerActivity.updateTrackInfoView(player);
		player.showingTrackInfo = true;
		AudioplayerActivity.closeTrackInfo(player);
		player.showDialog(2);
	}

}
