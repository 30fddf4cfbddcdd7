/*
 * Runnable that shows the track info dialog for one audio item without any looked-up data: only
 * title and description come from the item, and every other info field is blanked.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_757ff422cd$18 implements Runnable {
    final Audioplayer_1596259738_757ff422cd outer;
    final AudioItem item;

    Audioplayer_1596259738_757ff422cd$18(Audioplayer_1596259738_757ff422cd audioplayer_1596259738_757ff422cd, AudioItem audioitem) {
        outer = audioplayer_1596259738_757ff422cd;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259738_757ff422cd.clearTrackInfo(outer);
        // Unlike the listener in $17, closeTrackInfo runs here before the fields are set, not
        // after updateTrackInfoView.
        Audioplayer_1596259738_757ff422cd.closeTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259738_757ff422cd.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
