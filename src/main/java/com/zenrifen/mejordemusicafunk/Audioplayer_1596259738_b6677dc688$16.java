/*
 * passes the loaded track data of one audio item, together with that item, to the outer player's
 * playTrack; on error it only records the message in the outer player's trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b6677dc688$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_b6677dc688 outer;
    final AudioItem item;

    Audioplayer_1596259738_b6677dc688$16(Audioplayer_1596259738_b6677dc688 audioplayer_1596259738_b6677dc, AudioItem audioitem) {
        super();
        outer = audioplayer_1596259738_b6677dc;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackresult) {
        Audioplayer_1596259738_b6677dc688.playTrack(outer, item, trackresult);
    }

    @Override
    public final void onItemError(String message, int errorCode) {
        // remember the message for these two error codes
        if (errorCode == -3 || errorCode == -1) {
            // any other error code leaves trackLoadError unchanged.
            outer.trackLoadError = message;
        }
    }
}
