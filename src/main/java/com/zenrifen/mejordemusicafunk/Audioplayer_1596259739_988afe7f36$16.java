/*
 * Listener that ties one track load to an activity and an audio item. A result is passed to the
 * activity's static playTrack, and an error message may be stored on the activity.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_988afe7f36$16
implements TrackDataLoader.TrackLoadListener {
    final AudioItem item;
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$16(Audioplayer_1596259739_988afe7f36 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackResult) {
        // The item captured at construction is passed along, so the result plays for the item that
        // started the load.
        Audioplayer_1596259739_988afe7f36.playTrack(this.activity, this.item, trackResult);
    }

    @Override
    public final void onItemError(String message, int errorCode) {
        // Codes -3 and -1 share a case and record the message as trackLoadError; any other code
        // is ignored.
        switch (errorCode) {
            case -3: 
            case -1: {
                this.activity.trackLoadError = message;
            }
        }
    }
}
