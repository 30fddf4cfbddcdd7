/*
 * Handles the result of a track-data load for one activity and audio item: on success it plays
 * that item with the loaded data, and on error it only records certain messages.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_3639225a76$16
    implements TrackDataLoader.TrackLoadListener
{

    @Override
    public final void onItemResult(TrackData trackresult)
    {
        // The item captured at construction is passed on, so playback uses the item this listener
        // was made for.
        Audioplayer_1596259739_3639225a76.playTrack(activity, item, trackresult);
    }

    @Override
    public final void onItemError(String message, int errorCode)
    {
        // Only codes -3 and -1 update trackLoadError. Every other code is ignored.
        if(errorCode == -3 || errorCode == -1)
        {
        	activity.trackLoadError = message;
        }
    }

    final Audioplayer_1596259739_3639225a76 activity;
    final AudioItem item;

    Audioplayer_1596259739_3639225a76$16(Audioplayer_1596259739_3639225a76 outer, AudioItem audioitem)
    {
    	activity = outer;
    	item = audioitem;
    }
}
