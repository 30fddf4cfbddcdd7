package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_602eab5a7e$18 implements Runnable
{
	final Audioplayer_1596259739_602eab5a7e this$0;
	final AudioItem val$a;

	Audioplayer_1596259739_602eab5a7e$18(Audioplayer_1596259739_602eab5a7e this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$a = item;
	}

	@Override
	public final void run()
	{
		// This fallback shows dialog 2 with only the item's title and path. The other fields are
		// cleared so values from a previously shown track do not appear.
		this.this$0.removeDialog(3);
		Audioplayer_1596259739_602eab5a7e.clearTrackInfo(this.this$0);
		Audioplayer_1596259739_602eab5a7e.closeTrackInfo(this.this$0);
		this.this$0.infoTitle = this.val$a.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoYear = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$a.location;
		Audioplayer_1596259739_602eab5a7e.updateTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
