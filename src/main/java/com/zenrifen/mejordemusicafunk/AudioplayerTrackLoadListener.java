/*
 * Passes the result of loading one audio item's track data back to the player. Loaded data starts
 * playback of that item, and some load errors store their message on the player.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerTrackLoadListener implements TrackDataLoader.TrackLoadListener {

    final Audioplayer outer;

    private final AudioItem item;

    AudioplayerTrackLoadListener(final Audioplayer audioPlayer, final AudioItem audioItem) {
        super();
        this.outer = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void onItemResult(final TrackData trackData) {
        Audioplayer.playTrack(this.outer, this.item, trackData);
    }

    @Override
    public final void onItemError(final String message, final int loadError) {
        // Remember the message of a track whose data could not be loaded
        if (loadError == -3 || loadError == -1) {
           // Error codes other than -3 and -1 are ignored and leave any earlier trackLoadError in
           // place.
           this.outer.trackLoadError = message;
        }
    }
}
