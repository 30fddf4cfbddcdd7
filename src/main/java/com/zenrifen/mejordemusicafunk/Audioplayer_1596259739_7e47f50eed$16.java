/*
 * Listener for one track-data request: a result passes the item and its track to the player's
 * static playTrack, and some errors record a message.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_7e47f50eed$16 implements TrackDataLoader.TrackLoadListener {

    final Audioplayer_1596259739_7e47f50eed audioplayer;

    final AudioItem item;

    Audioplayer_1596259739_7e47f50eed$16(final Audioplayer_1596259739_7e47f50eed audioplayer,
            final AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onItemResult(final TrackData track) {
        Audioplayer_1596259739_7e47f50eed.playTrack(this.audioplayer, this.item, track);
    }

    @Override
    public final void onItemError(final String message, final int code) {
        // Only codes -3 and -1 keep their message in trackLoadError; other errors are ignored.
        if (code == -3 || code == -1) {
            this.audioplayer.trackLoadError = message;
        }
    }
}
