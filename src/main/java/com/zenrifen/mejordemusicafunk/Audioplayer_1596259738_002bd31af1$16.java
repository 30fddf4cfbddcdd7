package com.zenrifen.mejordemusicafunk;

/**
 * Bound to one AudioItem; track details go to the activity through playTrack together with that
 * item.
 */
final class Audioplayer_1596259738_002bd31af1$16 implements TrackDataLoader.TrackLoadListener {
	final Audioplayer_1596259738_002bd31af1 outer;
	final AudioItem item;
	
	Audioplayer_1596259738_002bd31af1$16(final Audioplayer_1596259738_002bd31af1 mainActivity, final AudioItem item) {
		this.outer = mainActivity;
		this.item = item;
	}
	
	@Override
	public final void onItemResult(final TrackData trackData) {
		Audioplayer_1596259738_002bd31af1.playTrack(this.outer, this.item, trackData);
	}
	
	@Override
	public final void onItemError(final String message, final int errorCode) {
		// Only codes -3 and -1 record the message; any other code leaves the previous
		// trackLoadError in place.
		if (errorCode == -3 || errorCode == -1) {
			this.outer.trackLoadError = message;
		}
	}
}
