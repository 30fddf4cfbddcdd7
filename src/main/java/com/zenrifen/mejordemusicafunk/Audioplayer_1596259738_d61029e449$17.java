/*
 * Track-info callback that removes dialog 3 and fills the player's info fields from the item and
 * the returned TrackInfo. It then refreshes the info view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_d61029e449$17
    implements TrackInfoListener
{

    Audioplayer_1596259738_d61029e449$17( Audioplayer_1596259738_d61029e449 outer, AudioItem audioitem )
    {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo( TrackInfo trackinfo )
    {
        outer.removeDialog( 3 );
        Audioplayer_1596259738_d61029e449.clearTrackInfo( outer );
        outer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year blank. Title and
        // location come from the item in both cases.
        if( trackinfo != null )
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259738_d61029e449.updateTrackInfoView( outer );
        outer.showingTrackInfo = true;
        // This runs after the fields are set and the view updated, and just before dialog 2 is
        // shown.
        Audioplayer_1596259738_d61029e449.closeTrackInfo( outer );
        outer.showDialog( 2 );
    }

    final Audioplayer_1596259738_d61029e449 outer;
    final AudioItem item;
}
