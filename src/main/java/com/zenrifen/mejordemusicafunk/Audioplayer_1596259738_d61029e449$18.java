/*
 * Runnable that shows the track-info dialog for an item using only its title and location. Artist,
 * album, year and comment are left blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_d61029e449$18
    implements Runnable
{

    Audioplayer_1596259738_d61029e449$18( Audioplayer_1596259738_d61029e449 outer, AudioItem audioitem )
    {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed and the old info cleared and closed before all six fields are set
        // again, so nothing from an earlier track carries over.
        outer.removeDialog( 3 );
        Audioplayer_1596259738_d61029e449.clearTrackInfo( outer );
        Audioplayer_1596259738_d61029e449.closeTrackInfo( outer );
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259738_d61029e449.updateTrackInfoView( outer );
        outer.showingTrackInfo = true;
        outer.showDialog( 2 );
    }

    final Audioplayer_1596259738_d61029e449 outer;
    final AudioItem item;
}
