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
    public final void onItemError(String name, int progressPercentage) {
        // Only progress values -3 and -1 update trackLoadError; all other values are ignored.
        switch (progressPercentage) {
            case -3:
            case -1:
                // Remember the name reported with these codes
                audioPlayer.trackLoadError = name;
                break;
            default:
                break;
        }
    }
}
