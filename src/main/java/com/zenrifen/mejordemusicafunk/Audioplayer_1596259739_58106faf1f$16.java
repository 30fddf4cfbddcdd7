/*
 * Receives the result of a track data load for one AudioItem and passes it, with that item, to the
 * activity's playTrack. Failures with codes -3 or -1 are kept in the activity's trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_58106faf1f$16 implements TrackDataLoader.TrackLoadListener {

    final Audioplayer_1596259739_58106faf1f outer;

    final AudioItem item;


    Audioplayer_1596259739_58106faf1f$16(Audioplayer_1596259739_58106faf1f activity, AudioItem audioItem) {
        outer =  activity;
        item = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackresult) {
        Audioplayer_1596259739_58106faf1f.playTrack(outer, item, trackresult);
    }

    @Override
    public final void onItemError(String message, int error) {
        // Only codes -3 and -1 record the failed message. Other error codes are ignored.
        if (error == -3 || error == -1)
            outer.trackLoadError = message;
    }
}
