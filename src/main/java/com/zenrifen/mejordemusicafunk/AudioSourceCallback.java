/*
 * Forwards a track loader's outcome to the player: a loaded TrackData goes with the item to
 * playTrack, and a failure may be kept as trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioSourceCallback implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_a79ae54472 player;
    final AudioItem item;

    AudioSourceCallback(Audioplayer_1596259738_a79ae54472 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259738_a79ae54472.playTrack(this.player, this.item, trackData);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Any other error code is dropped, so trackLoadError keeps whatever value it had before.
        if ((code == -3) || (code == -1)) {
            this.player.trackLoadError = message;
        }
    }
}
