/*
 * Receives the outcome of loading track data for one audio item. A result is passed to the
 * player's playTrack together with the item. An error is stored in the player only for codes -3
 * and -1.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_bfc1a85cd7$16 implements TrackDataLoader.TrackLoadListener {

    Audioplayer_1596259738_bfc1a85cd7$16(Audioplayer_1596259738_bfc1a85cd7 audioplayer, AudioItem audioitem)
    {
    	outer = audioplayer;
    	item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackdata)
    {
        Audioplayer_1596259738_bfc1a85cd7.playTrack(outer, item, trackdata);
    }

    @Override
    public final void onItemError(String message, int errorCode)
    {
        // Every other error code returns without touching the player.
        if(errorCode != -3 && errorCode != -1)
        {
            return;
        } else
        {
            outer.trackLoadError = message;
            return;
        }
    }
    
    final Audioplayer_1596259738_bfc1a85cd7 outer;
    final AudioItem item;
}
