package com.zenrifen.mejordemusicafunk;

// Listener for the track data loaded for an audio item
final class AudioplayerActivity$16 implements TrackDataLoader.TrackLoadListener
{
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    /**
     * Only error codes -3 and -1 store the message on the activity. Any other code is ignored.
     */
    @Override
    public final void onItemError(String message, int errorCode) {
        // Callback invoked in case of error
        if (errorCode == -3 || errorCode == -1) {
            this.outer.trackLoadError = message;
            return;
        }
        return;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        // Hands the loaded data and its item back to the activity.
        AudioplayerActivity.playTrack(this.outer, this.item, trackData);
    }
}
