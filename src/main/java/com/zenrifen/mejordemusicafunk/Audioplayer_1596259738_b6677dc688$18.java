/*
 * fills the outer player's info fields from one audio item alone, with all tagged fields blank,
 * then shows dialog 2; unlike $17 it calls closeTrackInfo before the fields are filled rather than
 * after.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b6677dc688$18 implements Runnable
{
	final Audioplayer_1596259738_b6677dc688 outer;
	final AudioItem item;
	Audioplayer_1596259738_b6677dc688$18(Audioplayer_1596259738_b6677dc688 audioplayer_1596259738_b6677dc, AudioItem audioitem)
	{
		super();
		outer = audioplayer_1596259738_b6677dc;
		item = audioitem;
	}
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1596259738_b6677dc688.clearTrackInfo(outer);
		Audioplayer_1596259738_b6677dc688.closeTrackInfo(outer);
		outer.infoTitle = item.title;
		outer.infoTaggedTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoDescription = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259738_b6677dc688.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
