package com.zenrifen.mejordemusicafunk;

/*
 * Passes a loaded track on to the player and keeps the description of
 * some load errors.
 */
final class Audioplayer_1596259738_348e255a66TrackLoadListener implements TrackDataLoader.TrackLoadListener {
	
	final Audioplayer_1596259738_348e255a66 audioplayer;
	final AudioItem item;
	
	Audioplayer_1596259738_348e255a66TrackLoadListener(Audioplayer_1596259738_348e255a66 audioplayer,
													   AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onItemResult(TrackData data) {
		// The item is passed along, so the player knows which track the data belongs to.
		Audioplayer_1596259738_348e255a66.playTrack(audioplayer, item, data);
	}
	
	@Override
	public final void onItemError(String description, int error) {
		// only these error codes keep their description
		if ((error == -3) || (error == -1)) {
			// Other error codes leave trackLoadError unchanged, so it may still hold an
			// earlier description.
			audioplayer.trackLoadError = description;
		}
	}
}
