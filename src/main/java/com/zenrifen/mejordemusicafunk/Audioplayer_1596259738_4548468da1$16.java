/*
 * Handles the result of loading track data for one item. A result goes to the owner's playTrack
 * together with that item. Only error codes -3 and -1 store their message in owner.trackLoadError,
 * and other codes are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_4548468da1$16 implements TrackDataLoader.TrackLoadListener {

    final AudioItem item;
    final Audioplayer_1596259738_4548468da1 owner;

    Audioplayer_1596259738_4548468da1$16(Audioplayer_1596259738_4548468da1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData data) {
        Audioplayer_1596259738_4548468da1.playTrack(owner, item, data);
    }

    @Override
    public final void onItemError(String message, int error_code) {
        if (error_code == -3 || error_code == -1) {
            owner.trackLoadError = message;
        }
    }
}
