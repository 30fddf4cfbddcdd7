package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_dc334d379f$18 implements Runnable {
	Audioplayer_1596259738_dc334d379f$18(Audioplayer_1596259738_dc334d379f outer,AudioItem item) {
		this.outer=outer;
		this.item=item;
	}
	final Audioplayer_1596259738_dc334d379f outer;
	final AudioItem item;
    @Override
	public final void run() {
    	// Fills the same fields as the track-info listener, but with no metadata. Here closeTrackInfo
    	// runs before the fields are filled, whereas the listener calls it after.
    	outer.removeDialog(3);
    	Audioplayer_1596259738_dc334d379f.clearTrackInfo(outer);
    	Audioplayer_1596259738_dc334d379f.closeTrackInfo(outer);
  		outer.infoTitle=item.title;
  		outer.infoArtist="";
  		outer.infoAlbum="";
  		outer.infoGenre="";
  		outer.infoComment="";
  		outer.infoLocation=item.location;
  		Audioplayer_1596259738_dc334d379f.updateTrackInfoView(outer);
  		outer.showingTrackInfo=true;
  		outer.showDialog(2);
    }
}
