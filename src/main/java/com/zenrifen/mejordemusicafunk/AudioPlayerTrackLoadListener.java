package com.zenrifen.mejordemusicafunk;

/**
 * Track load listener passing the loaded track data of an audio item to the {@link AudioPlayer}.
 *
 */
final class AudioPlayerTrackLoadListener implements TrackDataLoader.TrackLoadListener {
    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    AudioPlayerTrackLoadListener(AudioPlayer audioPlayer, AudioItem audioItem) {
        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        // The item is passed along so the player knows which item the data belongs to.
        AudioPlayer.playTrack(audioPlayer, audioItem, trackData);
    }

    @Override
    public final void onItemError(String message, int errorCode) {
        // Only error codes -3 and -1 update trackLoadError; all other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                // Remember the message reported with these codes
                audioPlayer.trackLoadError = message;
                break;
            default:
                break;
        }
    }
}
