package com.zenrifen.mejordemusicafunk;

/**
 * Callback for fetching track data of an audio item.
 */
final class Audioplayer_1596259738_e097f6718c$16 implements TrackDataLoader.TrackLoadListener {
	/**
	 * Fields are captured at construction so the callback acts on the item it was created for.
	 */
	final Audioplayer_1596259738_e097f6718c outer;
	final AudioItem item;

	Audioplayer_1596259738_e097f6718c$16 ( final Audioplayer_1596259738_e097f6718c outer2, final AudioItem item2 ) {
		this.outer = outer2;
		this.item = item2;
	}
	
	@Override
	public final void onItemResult( final TrackData pTrackData ) {
		// The outer object displays the fetched data for this item.
		Audioplayer_1596259738_e097f6718c.playTrack( this.outer, this.item, pTrackData );
	}
	
	@Override
	public final void onItemError( final String message, final int errorCode ) {
		// remember the message on these errors
		if ( errorCode == -3 || errorCode == -1 ) {
			// Only errors -3 and -1 record the message. Other codes leave trackLoadError
			// unchanged.
			this.outer.trackLoadError = message;
		}
	}
}
