/*
 * Relays the outcome of loading track data for one item back to the player: a result starts that
 * item through playTrack with the loaded data, and an error only records its message in
 * trackLoadError, and then only for codes -3 and -1.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c8b5144ff$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_5c8b5144ff player;
    final AudioItem item;

    Audioplayer_1596259738_5c8b5144ff$16(Audioplayer_1596259738_5c8b5144ff player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259738_5c8b5144ff.playTrack(this.player, this.item, trackData);
    }

    @Override
    public final void onItemError(String statusMessage, int code) {
        // Only codes -3 and -1 update trackLoadError. Every other code is ignored.
        if ((code == -3) || (code == -1))
            this.player.trackLoadError = statusMessage;
    }
}
