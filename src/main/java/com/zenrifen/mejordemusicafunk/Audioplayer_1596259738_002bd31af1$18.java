package com.zenrifen.mejordemusicafunk;

/**
 * Opens the same dialog as $17 with no track info, so artist, album, genre and comment are all
 * blank.
 */
final class Audioplayer_1596259738_002bd31af1$18 implements Runnable {
	final Audioplayer_1596259738_002bd31af1 this$0;
	final AudioItem item;
	
	Audioplayer_1596259738_002bd31af1$18(final Audioplayer_1596259738_002bd31af1 mainActivity, final AudioItem item) {
		this.this$0 = mainActivity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1596259738_002bd31af1.clearTrackInfo(this.this$0);
		// Here closeTrackInfo runs before the fields and showingTrackInfo are set, unlike in $17.
		Audioplayer_1596259738_002bd31af1.closeTrackInfo(this.this$0);
		this.this$0.infoTitle = item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = item.location;
		Audioplayer_1596259738_002bd31af1.updateTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
