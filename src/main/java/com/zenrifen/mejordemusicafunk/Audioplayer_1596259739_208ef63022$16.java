/*
 * Listens for one AudioItem's track data load. A result hands the activity, the item and the
 * TrackData to the activity's static playTrack. An error may store its message in the activity's
 * trackLoadError field.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_208ef63022$16 implements TrackDataLoader.TrackLoadListener
{
       
       Audioplayer_1596259739_208ef63022$16(Audioplayer_1596259739_208ef63022 activity, AudioItem audioitem)
       {
        super();
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData tr)
    {
        Audioplayer_1596259739_208ef63022.playTrack(outer, item, tr);
    }

    @Override
    public final void onItemError(String message, int errorCode)
    {
        // Only status codes -3 and -1 record the message. All other codes are ignored.
        if(errorCode == -3 || errorCode == -1)
        {
            outer.trackLoadError = message;
        }
    }

    final Audioplayer_1596259739_208ef63022 outer;
    final AudioItem item;

   
}
