/*
 * When track details arrive for one item, removes dialog 3, fills the owner's track info fields
 * and shows dialog 2. Title and location always come from the item. Artist, album and year come
 * from trackInfo, or are blank when it is null. The comment is always blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_4548468da1$17 implements TrackInfoListener {

    final AudioItem item;
    final Audioplayer_1596259738_4548468da1 owner;

    Audioplayer_1596259738_4548468da1$17(Audioplayer_1596259738_4548468da1 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);

        Audioplayer_1596259738_4548468da1.clearTrackInfo(owner);

        owner.infoTitle = item.title;

        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }

        owner.infoComment = "";

        owner.infoLocation = item.location;

        Audioplayer_1596259738_4548468da1.updateTrackInfoView(owner);

        owner.showingTrackInfo = true;

        Audioplayer_1596259738_4548468da1.closeTrackInfo(owner);

        owner.showDialog(2);
    }
}
