package com.zenrifen.mejordemusicafunk;

/**
 * Runnable that shows the track info dialog for an {@link AudioItem}
 * without further track info.
 */
 final class AudioItemShowRunnable implements Runnable {

	final AudioItem item;
	final AudioPlayerActivity activity;

	AudioItemShowRunnable(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {

		// Dismiss the "busy" dialog
		activity.removeDialog(3);

		// Map the audio item
		activity.cancelTrackInfoRequest();
		// Same mapping as AudioItemInfoListener with null info, except that progress is stopped
		// before the fields are set.
		activity.stopProgress();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoDescription = "";
		activity.trackInfoExtra = "";
		activity.trackInfoUrl = item.url;
		activity.updateTrackInfoDialog();
		activity.trackInfoReady = true;

		// Show the track info
		activity.showDialog(2);
	}

}
