package com.zenrifen.mejordemusicafunk;

/** Passes the downloaded track result of an item on to the player activity. */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackResult(TrackResult result) {
		AudioplayerActivity.playTrack(outer, item, result);
	}

	@Override
	public final void onFailure(String message, int errorCode) {		
		// Keep the message of these failure codes
		if(errorCode == -3 || errorCode == -1) {
			// Only failure codes -3 and -1 are recorded; other failures leave lastErrorMessage
			// unchanged.
			outer.lastErrorMessage = message;
		}
	}	
}
