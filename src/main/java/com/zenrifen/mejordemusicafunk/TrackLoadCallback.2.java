/*
 * Passes loaded track data, together with the item it was requested for, to the owner, and keeps
 * the error message only for two backend return codes.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackLoadCallback implements TrackLoader.TrackLoadListener {
	private final AudioItem item;
	private final Audioplayer_1596259739_32cb17a153 owner;

	TrackLoadCallback(Audioplayer_1596259739_32cb17a153 owner, final AudioItem item) {
		this.owner = owner; 
		this.item = item;
	}

	@Override
	final public void onLoaded(final TrackData data) {
		owner.handleTrackData(item, data);
	}

	@Override
	final public void onError(final String errorMessage, final int backendRetVal) { 
		// only these error codes keep the message for the owner
		if (backendRetVal == -3 || backendRetVal == -1) {
			owner.errorMessage = errorMessage;
		}
	}
}
