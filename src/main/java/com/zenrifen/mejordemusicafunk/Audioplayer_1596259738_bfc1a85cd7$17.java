/*
 * Fills the player's track-info fields when track info arrives for one item, then shows dialog 2
 * after removing dialog 3. Title, artist and album come from the track info, or are blank when it
 * is null. Location and description come from the item, and the comment is always blank. The view
 * is refreshed before the dialog opens, so it shows the new values.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_bfc1a85cd7$17 implements TrackInfoListener {

    Audioplayer_1596259738_bfc1a85cd7$17(Audioplayer_1596259738_bfc1a85cd7 audioplayer, AudioItem audioitem)
    {
    	outer = audioplayer;
    	item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        // Clearing comes first, so no field keeps a value from an earlier track.
        Audioplayer_1596259738_bfc1a85cd7.clearTrackInfo(outer);
        outer.infoLocation = item.location;
        if(trackinfo != null)
        {
            outer.infoTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259738_bfc1a85cd7.updateTrackInfoView(outer);
        // The flag is set before closeTrackInfo and showDialog(2) run.
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_bfc1a85cd7.closeTrackInfo(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1596259738_bfc1a85cd7 outer;
    final AudioItem item;
}
