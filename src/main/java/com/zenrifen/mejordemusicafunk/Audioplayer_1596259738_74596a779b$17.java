/*
 * Receives track info for one AudioItem and fills the activity's info fields, using the item's
 * title and location and blank strings when info is null. It then refreshes the view, marks the
 * info as showing and opens dialog 2 in place of dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_74596a779b$17 implements TrackInfoListener {
	final Audioplayer_1596259738_74596a779b outer;
    final AudioItem audioItem;

	Audioplayer_1596259738_74596a779b$17(Audioplayer_1596259738_74596a779b activity, AudioItem item) {
		this.outer = activity;
        this.audioItem = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
        Audioplayer_1596259738_74596a779b.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoGenre = info.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // The comment field is blanked even when info arrives.
        this.outer.infoComment = "";
        this.outer.infoLocation = this.audioItem.location;
        Audioplayer_1596259738_74596a779b.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1596259738_74596a779b.closeTrackInfo(this.outer);
        this.outer.showDialog(2);
	}
}
