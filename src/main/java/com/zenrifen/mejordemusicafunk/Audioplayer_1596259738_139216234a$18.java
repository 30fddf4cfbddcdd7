package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_139216234a$18 implements Runnable {
    final Audioplayer_1596259738_139216234a outer;
    final AudioItem item;    
    
    Audioplayer_1596259738_139216234a$18(final Audioplayer_1596259738_139216234a outer,
    		final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and path, with artist, album, genre and
        // comment blank, as $17 does for a null trackInfo. Here closeTrackInfo runs before the fields
        // are filled.
        this.outer.removeDialog(3);
        Audioplayer_1596259738_139216234a.clearTrackInfo(this.outer);
        Audioplayer_1596259738_139216234a.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596259738_139216234a.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
