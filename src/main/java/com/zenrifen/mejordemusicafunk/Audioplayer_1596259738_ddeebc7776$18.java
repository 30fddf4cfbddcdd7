/*
 * Fallback to the track info callback, which fills only title and location from the item and
 * leaves every other field empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_ddeebc7776$18 implements Runnable {

    final Audioplayer_1596259738_ddeebc7776 audioplayer;

    final AudioItem item;

    Audioplayer_1596259738_ddeebc7776$18(Audioplayer_1596259738_ddeebc7776 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1596259738_ddeebc7776.clearTrackInfo(audioplayer);
        // Unlike the TrackInfo callback, closeTrackInfo runs here before the fields are set and
        // before showingTrackInfo becomes true.
        Audioplayer_1596259738_ddeebc7776.closeTrackInfo(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1596259738_ddeebc7776.updateTrackInfoView(audioplayer);
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
