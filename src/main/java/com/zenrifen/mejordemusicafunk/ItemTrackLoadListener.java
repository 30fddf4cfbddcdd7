/*
 * Receives the result of loading one item's track data and passes a successful result to the
 * player to play.
 */
package com.zenrifen.mejordemusicafunk;

final class ItemTrackLoadListener implements TrackDataLoader.TrackLoadListener {
	final AudioItem item;
	final Audioplayer_1596259738_88131263d6 player;
	
	ItemTrackLoadListener(Audioplayer_1596259738_88131263d6 player, AudioItem _item) {
		this.player = player;
		this.item = _item;
	}

	@Override
	public final void onItemError(String errorString, int errorCode) {
		 // Only codes -3 and -1 store the message in trackLoadError; any other code is ignored.
		 if (errorCode == -3 || errorCode == -1) {
			 player.trackLoadError = errorString;
         }
	}
	 
	@Override
	public final void onItemResult(TrackData trackData) {
		Audioplayer_1596259738_88131263d6.playTrack(player, item, trackData);
	}
}
