/*
 * Load callback holding the player and an item. A successful result goes to the player's static
 * playTrack, and some errors record their message on the player.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_d61029e449$16
    implements TrackDataLoader.TrackLoadListener
{

    Audioplayer_1596259738_d61029e449$16( Audioplayer_1596259738_d61029e449 outer, AudioItem audioitem )
    {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void onItemResult( TrackData trackdata )
    {
        Audioplayer_1596259738_d61029e449.playTrack( outer, item, trackdata );
    }

    @Override
    public final void onItemError( String message, int errorCode )
    {
        // Only codes -3 and -1 store the message in trackLoadError. Any other code is ignored.
        if( errorCode == -3 || errorCode == -1 )
        {
            outer.trackLoadError = message;
            return;
        }
    }

    final Audioplayer_1596259738_d61029e449 outer;
    final AudioItem item;
}
