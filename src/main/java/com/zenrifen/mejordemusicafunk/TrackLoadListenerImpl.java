package com.zenrifen.mejordemusicafunk;

/**
 * Passes each loaded result back to the player, together with the item this listener was created
 * for.
 */
final class TrackLoadListenerImpl
	implements TrackDataLoader.TrackLoadListener {
	final Audioplayer_1596259739_ea06c21ccc player;
	final AudioItem item;
	
	TrackLoadListenerImpl(Audioplayer_1596259739_ea06c21ccc trackInfoLoader, AudioItem item) {
		super();
		this.player = trackInfoLoader;
		this.item = item;
	}
	
	@Override
	public final void onItemResult(TrackData result) {
		Audioplayer_1596259739_ea06c21ccc.playTrack(this.player, this.item, result);
	}
	@Override
	public final void onItemError(String message, int errorCode) {
		// keep the message of events with code -3 or -1
		if (errorCode == -3 || errorCode == -1) {
			// A later matching message overwrites an earlier one, so only the last message is kept.
			player.trackLoadError = message;
		}
	}
}
