/*
 * Passes the result of one audio item's track data load to the static playTrack helper, and keeps
 * the error message only for some error types.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_cbaa3b072e$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259739_cbaa3b072e player;
    final AudioItem audioItem;

    Audioplayer_1596259739_cbaa3b072e$16(Audioplayer_1596259739_cbaa3b072e player,
                                         AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259739_cbaa3b072e.playTrack(player, audioItem, trackData);
    }

    @Override
    public final void onItemError(String message, int exceptionType) {
        // Only error types -3 and -1 store the message in trackLoadError; any other type is
        // ignored and changes nothing.
        if (exceptionType == -3 ||
                exceptionType == -1) {
            player.trackLoadError = message;
        }
    }
}
