package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_139216234a$18 implements Runnable {
    final Audioplayer_1596259738_139216234a this$0;
    final AudioItem item;    
    
    Audioplayer_1596259738_139216234a$18(final Audioplayer_1596259738_139216234a this$0,
    		final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and path, with artist, album, genre and
        // comment blank, as $17 does for a null trackInfo. Here closeTrackInfo runs before the fields
        // are filled.
        this.this$0.removeDialog(3);
        Audioplayer_1596259738_139216234a.clearTrackInfo(this.this$0);
        Audioplayer_1596259738_139216234a.closeTrackInfo(this.this$0);
        this.this$0.infoTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1596259738_139216234a.updateTrackInfoView(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
