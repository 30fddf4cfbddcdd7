package com.zenrifen.mejordemusicafunk;

/**
 * Callback that shows the track info of an {@link AudioItem}
 * in {@link AudioPlayerActivity}.
 */
final class AudioItemInfoListener implements TrackInfoListener {

	final AudioItem item;
	final AudioPlayerActivity activity;

	AudioItemInfoListener(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void trackInfoReceived(TrackInfo info) {

		// Dismiss the "busy" dialog
		activity.removeDialog(3);

		// Map the track info (info is null if no track info returned)
		activity.cancelTrackInfoRequest();
		// Title and URL always come from the item. Artist, album and description become empty
		// strings when info is null.
		activity.trackInfoTitle = item.title;
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoDescription = info.description;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoDescription = "";
		}
		activity.trackInfoExtra = "";
		activity.trackInfoUrl = item.url;
		activity.updateTrackInfoDialog();
		// Marked ready only after the dialog contents are updated and before the dialog is shown.
		activity.trackInfoReady = true;

		activity.stopProgress();

		// Show the track info
		activity.showDialog(2);
	}
}
