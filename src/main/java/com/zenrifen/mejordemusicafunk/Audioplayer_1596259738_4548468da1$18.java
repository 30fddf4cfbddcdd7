/*
 * Shows the track info dialog for one item without looked-up details. It removes dialog 3, clears
 * and closes the owner's current info, and sets only title and location from the item, leaving the
 * other fields blank. It then refreshes the view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_4548468da1$18 implements Runnable {

    final AudioItem item;
    final Audioplayer_1596259738_4548468da1 owner;

    Audioplayer_1596259738_4548468da1$18(Audioplayer_1596259738_4548468da1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Audioplayer_1596259738_4548468da1.clearTrackInfo(owner);
        Audioplayer_1596259738_4548468da1.closeTrackInfo(owner);

        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;

        Audioplayer_1596259738_4548468da1.updateTrackInfoView(owner);

        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }
}
