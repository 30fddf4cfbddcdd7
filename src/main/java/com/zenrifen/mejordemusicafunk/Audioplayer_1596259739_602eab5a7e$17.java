package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_602eab5a7e$17 implements TrackInfoListener
{
	final Audioplayer_1596259739_602eab5a7e this$0;
	final AudioItem val$a;

	Audioplayer_1596259739_602eab5a7e$17(Audioplayer_1596259739_602eab5a7e this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.this$0.removeDialog(3);
		Audioplayer_1596259739_602eab5a7e.clearTrackInfo(this.this$0);
		this.this$0.infoTitle = this.val$a.title;
		// When no track info arrived, the fields are cleared rather than left alone, so values
		// from a previously shown track do not appear. The comment is always cleared. Dialog 3 is
		// removed before dialog 2 is shown.
		if (trackInfo != null)
		{
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoYear = trackInfo.year;
		}
		else
		{
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoYear = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$a.location;
		Audioplayer_1596259739_602eab5a7e.updateTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1596259739_602eab5a7e.closeTrackInfo(this.this$0);
		this.this$0.showDialog(2);
	}
}
