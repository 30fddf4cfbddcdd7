/*
 * Callback for loading the data of one item: a result is handed with the stored player and item to
 * the static playTrack, and errors are only recorded in trackLoadError for two status codes.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_dc334d379f$16 implements TrackDataLoader.TrackLoadListener {
	
	Audioplayer_1596259738_dc334d379f$16(Audioplayer_1596259738_dc334d379f outer,AudioItem item) {
		this.outer=outer;
		this.item=item;
	}
	final Audioplayer_1596259738_dc334d379f outer;
	final AudioItem item;
	@Override
    public final void onItemResult(TrackData result) {
		Audioplayer_1596259738_dc334d379f.playTrack(outer,item, result);
    }
	@Override
    public final void onItemError(String message,int statusCode) {
    	// Only codes -3 and -1 store the message in trackLoadError. Any other code is ignored.
    	if (statusCode==-3 || statusCode==-1) {
    		outer.trackLoadError=message;
    	}
    }
}
