package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_002bd31af1$17 implements TrackInfoListener {
	final Audioplayer_1596259738_002bd31af1 this$0;
	final AudioItem item;
	
	Audioplayer_1596259738_002bd31af1$17(final Audioplayer_1596259738_002bd31af1 mainActivity, final AudioItem item) {
		this.this$0 = mainActivity;
		this.item = item;
	}
	
	/**
	 * A null info still opens the dialog, with artist, album and genre blank. Title and url always
	 * come from item, and the comment is always cleared.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.this$0.removeDialog(3);
		Audioplayer_1596259738_002bd31af1.clearTrackInfo(this.this$0);
		this.this$0.infoTitle = item.title;
		
		if (info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoGenre = info.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoLocation = item.location;
		
		// All dialog fields are assigned before updateTrackInfoView and showDialog(2) run.
		Audioplayer_1596259738_002bd31af1.updateTrackInfoView(this.this$0);
		
		this.this$0.showingTrackInfo = true;
		Audioplayer_1596259738_002bd31af1.closeTrackInfo(this.this$0);
		this.this$0.showDialog(2);
	}
}
