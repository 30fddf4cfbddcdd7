/*
 * Receives the track info requested for one AudioItem. It fills the outer object's info fields
 * from the item's title and location and from trackInfo's artist, album and genre, which are left
 * blank when trackInfo is null. The comment field is always blank. It then refreshes the info
 * view, marks the info as showing, and replaces dialog 3 with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_139216234a$17 implements TrackInfoListener {
    final Audioplayer_1596259738_139216234a outer;
    final AudioItem item;    
    
    Audioplayer_1596259738_139216234a$17(final Audioplayer_1596259738_139216234a outer,
    		final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
    	// Dialog 3 is removed on this path, and $19 removes it on the failure path too.
    	this.outer.removeDialog(3);
        Audioplayer_1596259738_139216234a.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
        		this.outer.infoArtist = "";
        		this.outer.infoAlbum = "";
        		this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596259738_139216234a.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        // Here closeTrackInfo runs after the info fields and showingTrackInfo are set, whereas $18
        // runs it before them.
        Audioplayer_1596259738_139216234a.closeTrackInfo(this.outer);
        this.outer.showDialog(2);
    }
}
