package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_139216234a$17 implements TrackInfoListener {
    final Audioplayer_1596259738_139216234a this$0;
    final AudioItem item;    
    
    Audioplayer_1596259738_139216234a$17(final Audioplayer_1596259738_139216234a this$0,
    		final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
    	// A null trackInfo blanks artist, album and genre, and the comment is always cleared.
    	// Dialog 3 is removed before dialog 2 is shown.
    	this.this$0.removeDialog(3);
        Audioplayer_1596259738_139216234a.clearTrackInfo(this.this$0);
        this.this$0.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
        		this.this$0.infoArtist = "";
        		this.this$0.infoAlbum = "";
        		this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1596259738_139216234a.updateTrackInfoView(this.this$0);
        this.this$0.showingTrackInfo = true;
        // Here closeTrackInfo runs after the info fields and showingTrackInfo are set, whereas $18
        // runs it before them.
        Audioplayer_1596259738_139216234a.closeTrackInfo(this.this$0);
        this.this$0.showDialog(2);
    }
}
