/*
 * Passes the track data loaded for one audio item to the player's playTrack. For error codes -1
 * and -3 it stores the message in the player's trackLoadError and does nothing for any other code.
 */
package com.zenrifen.mejordemusicafunk;

/**
 *  This listener receives the full track data loaded for an item.
 */
final class Audioplayer_1596259738_f509db0f32$16 implements TrackDataLoader.TrackLoadListener {
    Audioplayer_1596259738_f509db0f32$16(Audioplayer_1596259738_f509db0f32 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackdata) {
        Audioplayer_1596259738_f509db0f32.playTrack(outer, item, trackdata);
    }

    @Override
    public final void onItemError(String message, int code) {
        if (code == -1 || code == -3) {
            outer.trackLoadError = message;
        }
    }

    final Audioplayer_1596259738_f509db0f32 outer;
    final AudioItem item;
}
