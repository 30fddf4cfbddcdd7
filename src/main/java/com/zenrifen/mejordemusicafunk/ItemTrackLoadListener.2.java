/*
 * Forwards track-load results for one AudioItem to its owning player: loaded TrackData is applied
 * to that item, error codes -3 and -1 store their message in owner.lastErrorMessage, and other
 * codes are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class ItemTrackLoadListener implements AudioCallbacks.TrackLoadListener {
    final Audioplayer_1596259739_c7e9531b3c owner;

    final AudioItem item;

    ItemTrackLoadListener(Audioplayer_1596259739_c7e9531b3c owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackData trackData) {
        owner.applyTrackData(item, trackData);
    }

    @Override
    public final void onError(String message, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                owner.lastErrorMessage = message;
            default:
        }
    }
}
