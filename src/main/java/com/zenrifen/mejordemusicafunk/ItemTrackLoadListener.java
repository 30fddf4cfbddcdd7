package com.zenrifen.mejordemusicafunk;

final class ItemTrackLoadListener implements AudioCallbacks.TrackLoadListener {
	final AudioItem item;
	final Audioplayer_1596259738_88131263d6 player;
	
	ItemTrackLoadListener(Audioplayer_1596259738_88131263d6 player, AudioItem _item) {
		this.player = player;
		this.item = _item;
	}

	@Override
	public final void onError(String errorString, int errorCode) {
		 // Only codes -3 and -1 store the message on the player; every other code is dropped here.
		 if (errorCode == -3 || errorCode == -1) {
			 player.lastErrorMessage = errorString;
         }
	}
	 
	@Override
	public final void onTrackLoaded(TrackData info) {
		player.handleTrackData(item, info);
	}
}
