/*
 * Track-load callback bound to one outer player and one AudioItem. A loaded track is handed, with
 * the item, to the outer's static playTrack.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_e1afbd5ddb$16 implements com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener {
    Audioplayer_1596259738_e1afbd5ddb$16(final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer, final com.zenrifen.mejordemusicafunk.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onItemResult(final com.zenrifen.mejordemusicafunk.TrackData track) {
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.playTrack(this.outer, this.item, track);
    }

    @Override
    public final void onItemError(final String message, final int code) {
        // Only codes -3 and -1 record the message in trackLoadError; any other code leaves it
        // unchanged.
        if (code == -3 || code == -1) {
            this.outer.trackLoadError = message;
        }
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
    private final com.zenrifen.mejordemusicafunk.AudioItem item;
}
