/*
 * Listener that carries one audio item into a track data load: a successful result hands the item
 * and its loaded data to the outer player's playTrack, while an error may record its message on
 * the outer player.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_757ff422cd$16 implements com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_757ff422cd outer;
    final AudioItem item;

    Audioplayer_1596259738_757ff422cd$16(Audioplayer_1596259738_757ff422cd audioplayer_1596259738_757ff422cd, AudioItem audioitem) {
        outer = audioplayer_1596259738_757ff422cd;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackdata) {
        // playTrack is called in static form, so the outer player instance is passed in explicitly
        // along with the captured item.
        Audioplayer_1596259738_757ff422cd.playTrack(outer, item, trackdata);
    }

    /**
     * Any other status code leaves trackLoadError holding its previous value.
     */
    @Override
    public final void onItemError(String message, int errorCode) {
        // Keep the message only for codes -3 and -1
        if (errorCode == -3 || errorCode == -1)
            outer.trackLoadError = message;
    }
}
