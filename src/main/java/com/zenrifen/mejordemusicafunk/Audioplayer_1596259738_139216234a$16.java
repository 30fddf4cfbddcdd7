/*
 * Receives the result of loading track data for one AudioItem. A loaded TrackData is passed,
 * together with the outer object and the item, to the static playTrack. An error can record its
 * message in the outer object's trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_139216234a$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_139216234a outer;
    final AudioItem item;    
    
    Audioplayer_1596259738_139216234a$16(final Audioplayer_1596259738_139216234a outer,
    		final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onItemResult(final TrackData trackLoaded) {
        Audioplayer_1596259738_139216234a.playTrack(this.outer, this.item, trackLoaded);
    }
    
    @Override
    public final void onItemError(final String message, final int code) {
        // Only codes -3 and -1 record the message. Other codes are ignored and trackLoadError
        // keeps its earlier value.
        if (code == -3 || code == -1) {
            this.outer.trackLoadError = message;
        }
    }
}
