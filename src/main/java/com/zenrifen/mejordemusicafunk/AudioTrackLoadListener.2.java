package com.zenrifen.mejordemusicafunk;

/** Defines what to do once a track has been loaded.
 */
final class AudioTrackLoadListener implements TrackLoader.TrackLoadListener {

	private final AudioItem item;
	// The outer class dependency
	private final Audioplayer_1596259739_a23d919843 outer;
	
	/**
	 * @param item The playlist item whose track is loaded.
	 */
	AudioTrackLoadListener(Audioplayer_1596259739_a23d919843 outer,	AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	/** Hands the loaded track result over to the player.
	 */
	@Override
	public void onTrackLoaded(final TrackResult trackResult) {
		outer.handleTrackResult(item, trackResult);
	}

	/** Keeps the error message for error codes -3 and -1.
	 */
	@Override
	public void onLoadError(final String msg, final int n) {
		// Other codes are ignored, and errorMessage keeps its earlier value for them.
		if (n == -3 || n == -1) {
			outer.errorMessage = msg;
		}
	}

}
