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
		AudioPlayerActivity.clearTrackInfo(activity);
		// Same mapping as AudioItemInfoListener with null info, except that progress is stopped
		// before the fields are set.
		AudioPlayerActivity.closeTrackInfo(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoDescription = "";
		activity.infoComment = "";
		activity.infoLocation = item.location;
		AudioPlayerActivity.updateTrackInfoView(activity);
		activity.showingTrackInfo = true;

		// Show the track info
		activity.showDialog(2);
	}

}
