/*
 * Forwards the result of loading track data for one captured AudioItem back to the
 * AudioPlayerActivity: a successful load starts playback, and an error may record its message on
 * the activity.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerActivity$16 implements TrackDataLoader.TrackLoadListener
{
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$16(AudioPlayerActivity audioPlayerActivity, AudioItem audioitem)
    {
        activity = audioPlayerActivity;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData ts)
    {
        // Pairs the loaded data with the item captured at construction, so each listener instance
        // serves only that one item.
        AudioPlayerActivity.playTrack(activity, item, ts);
    }

    @Override
    public final void onItemError(String message, int code)
    {
        // Only codes -3 and -1 record the failing message in trackLoadError. Any other code leaves it
        // unchanged.
        if (code == -3)
        {
            activity.trackLoadError = message;
        }
        else if (code == -1)
        {
            activity.trackLoadError = message;
        }
    }
}
