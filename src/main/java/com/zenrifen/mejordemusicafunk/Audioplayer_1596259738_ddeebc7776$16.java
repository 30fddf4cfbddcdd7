/*
 * Track data load listener holding an audioplayer and item: a result goes to playTrack with both,
 * and an error message is kept in trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_ddeebc7776$16 implements TrackDataLoader.TrackLoadListener {

    final Audioplayer_1596259738_ddeebc7776 audioplayer;

    final AudioItem item;

    Audioplayer_1596259738_ddeebc7776$16(Audioplayer_1596259738_ddeebc7776 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData trackdata) {
        Audioplayer_1596259738_ddeebc7776.playTrack(audioplayer, item, trackdata);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Only codes -3 and -1 store the message; other error codes are ignored.
        if (code == -3 || code == -1)
            audioplayer.trackLoadError = message;
    }
}
