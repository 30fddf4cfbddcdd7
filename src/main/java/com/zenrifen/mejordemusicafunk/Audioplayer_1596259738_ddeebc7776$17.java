/*
 * Track info callback: removes dialog 3, clears the player's info fields, and refills them from
 * the item and the TrackInfo. It then updates the info view, marks info as showing, calls
 * closeTrackInfo and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_ddeebc7776$17 implements TrackInfoListener {

    final Audioplayer_1596259738_ddeebc7776 audioplayer;

    final AudioItem item;

    Audioplayer_1596259738_ddeebc7776$17(Audioplayer_1596259738_ddeebc7776 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1596259738_ddeebc7776.clearTrackInfo(audioplayer);
        // Title and location always come from the item, not from the TrackInfo.
        audioplayer.infoTitle = item.title;
        // A null TrackInfo gives empty strings for artist, album and year. The comment field is
        // emptied in both cases.
        if (trackinfo != null)
        {
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
            audioplayer.infoYear = trackinfo.year;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1596259738_ddeebc7776.updateTrackInfoView(audioplayer);
        audioplayer.showingTrackInfo = true;
        Audioplayer_1596259738_ddeebc7776.closeTrackInfo(audioplayer);
        audioplayer.showDialog(2);
    }
}
