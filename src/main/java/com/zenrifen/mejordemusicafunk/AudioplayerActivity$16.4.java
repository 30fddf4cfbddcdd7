/*
 * Listener bound to one activity and one audio item: when track data arrives it passes the item
 * and the data to the activity's static playTrack, and on error codes -3 or -1 it stores the
 * failing URL in the activity's lastErrorUrl.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements TrackDataLoader.TrackLoadListener
{
    final AudioplayerActivity owner;

    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackData(TrackData trackData)
    {
        AudioplayerActivity.playTrack(this.owner, this.item, trackData);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only these error codes record the failing source
        if((errorCode == -3) || (errorCode == -1)) {
            this.owner.lastErrorUrl = url;
        }
    }
}
