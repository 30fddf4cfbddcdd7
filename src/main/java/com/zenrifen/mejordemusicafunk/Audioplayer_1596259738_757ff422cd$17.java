/*
 * Listener that fills the outer player's track info fields for one audio item once track info
 * arrives, then removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_757ff422cd$17 implements TrackInfoListener {
    final Audioplayer_1596259738_757ff422cd outer;
    final AudioItem item;

    Audioplayer_1596259738_757ff422cd$17(Audioplayer_1596259738_757ff422cd audioplayer_1596259738_757ff422cd, AudioItem audioitem) {
        outer = audioplayer_1596259738_757ff422cd;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1596259738_757ff422cd.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than left holding earlier values.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        // Title and description always come from the item, not from the track info, and the
        // comment field is always blank.
        outer.infoDescription = item.description;
        Audioplayer_1596259738_757ff422cd.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_757ff422cd.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
