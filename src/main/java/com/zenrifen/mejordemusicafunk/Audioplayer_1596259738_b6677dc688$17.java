/*
 * fills the outer player's info fields for one audio item from its tagged details, using empty
 * strings when the details are null. the title and location come from the item itself. after
 * updating the view and marking the info as shown, it removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b6677dc688$17 implements TrackInfoListener {
    final Audioplayer_1596259738_b6677dc688 outer;
    final AudioItem item;

    Audioplayer_1596259738_b6677dc688$17(Audioplayer_1596259738_b6677dc688 audioplayer_1596259738_b6677dc, AudioItem audioitem) {
        super();
        outer = audioplayer_1596259738_b6677dc;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1596259738_b6677dc688.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null) {

            outer.infoTaggedTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else {
            outer.infoTaggedTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        // the description is cleared on both paths, since TrackInfo supplies none here.
        outer.infoDescription = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259738_b6677dc688.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_b6677dc688.closeTrackInfo(outer);
        outer.showDialog(2);
    }

}
