package com.zenrifen.mejordemusicafunk;

/**
 * Track load listener passing the loaded track data of an audio item to the {@link AudioPlayer}.
 *
 */
final class AudioPlayerTrackLoadListener implements TrackLoader.TrackLoadListener {
    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    AudioPlayerTrackLoadListener(AudioPlayer audioPlayer, AudioItem audioItem) {
        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackData trackData) {
        // The item is passed along so the player knows which item the data belongs to.
        audioPlayer.onTrackDataLoaded(audioItem, trackData);
    }

    @Override
    public final void onProgress(String name, int progressPercentage) {
        // Only progress values -3 and -1 update the loading name; all other values are ignored.
        switch (progressPercentage) {
            case -3:
            case -1:
                // Remember the name reported with these codes
                audioPlayer.trackLoadingName = name;
                break;
            default:
                break;
        }
    }
}
