/*
 * Load listener tied to one activity and one AudioItem: a loaded track goes straight to the
 * activity's playTrack, and errors only record a message.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596295600_1d368f8697$16
implements TrackDataLoader.TrackLoadListener {
    final AudioItem item;
    final Audioplayer_1596295600_1d368f8697 outer;

    Audioplayer_1596295600_1d368f8697$16(Audioplayer_1596295600_1d368f8697 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackResult) {
        // The item captured at construction is passed along with the result so playTrack knows
        // which entry it belongs to.
        Audioplayer_1596295600_1d368f8697.playTrack(this.outer, this.item, trackResult);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Only codes -3 and -1 record the message in trackLoadError. Other codes are ignored.
        if (code == -3 || code == -1) {
            this.outer.trackLoadError = message;
        }
    }
}
