/*
 * Fills the activity's track-info fields when track info arrives, then shows dialog 2 in place of
 * dialog 3. Title and description always come from the stored audio item. Artist, album and year
 * come from the info, or become empty strings when it is null, and the comment is always cleared.
 * trackInfoReady is set after the view is updated and before closeTrackInfo and the dialog.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener {
	final AudioplayerActivity player;

	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(player);
		player.infoTitle = item.title;
		if (info != null) {
			player.infoArtist = info.artist;
			player.infoAlbum = info.album;
			player.infoYear = info.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;
		AudioplayerActivity.updateTrackInfoView(player);
		player.trackInfoReady = true;
		AudioplayerActivity.closeTrackInfo(player);
		player.showDialog(2);
	}
}
