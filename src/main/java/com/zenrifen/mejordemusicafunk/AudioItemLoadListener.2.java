package com.zenrifen.mejordemusicafunk;

/**
 * Callback for loading the track data of an {@link AudioItem}
 * in {@link AudioDownloadHandler}.
 */
 final class AudioItemLoadListener implements AudioDownloadHandler.TrackLoadListener {

	final AudioItem item;
	final AudioPlayerActivity activity;

	AudioItemLoadListener(AudioPlayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	 public final void trackLoaded(TrackData trackData) {
		// Passes on the item captured at construction together with the loaded data.
		activity.onTrackDataLoaded(item, trackData);
	}

	@Override
	 public final void trackLoadFailed(String id, int code) {
		// Remember the id of the track that failed with these codes
		if (code == -3 ||
				code == -1) {
			// Other codes leave failedTrackId unchanged; only the latest matching id is kept.
			activity.failedTrackId = id;
		}
	}
}
