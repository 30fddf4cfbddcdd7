/*
 * Shows dialog 2 with only the audio item's title and description, clearing artist, album, year
 * and comment to empty strings. It closes the track info before filling the fields, where the
 * track-info listener closes it after.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity player;

	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(player);
		AudioplayerActivity.closeTrackInfo(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		AudioplayerActivity.updateTrackInfoView(player);
		player.trackInfoReady = true;
		player.showDialog(2);
	}
}
