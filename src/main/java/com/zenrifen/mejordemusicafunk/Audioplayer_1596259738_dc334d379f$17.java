/*
 * Fills the outer object's track-info fields for one item, then shows dialog 2 after removing
 * dialog 3. Title and location always come from the item; artist, album and genre come from the
 * result.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_dc334d379f$17 implements TrackInfoListener {
	Audioplayer_1596259738_dc334d379f$17(Audioplayer_1596259738_dc334d379f outer,AudioItem item) {
		this.outer=outer;
		this.item=item;
	}
	final Audioplayer_1596259738_dc334d379f outer;
	final AudioItem item;

	@Override
    public final void onTrackInfo(TrackInfo result) {
		outer.removeDialog(3);
		Audioplayer_1596259738_dc334d379f.clearTrackInfo(outer);
		outer.infoTitle=item.title;
		// A null result sets empty strings instead of leaving the values from clearTrackInfo, and
		// infoComment is always empty.
		if (result!=null) {
			outer.infoArtist=result.artist;
			outer.infoAlbum=result.album;
			outer.infoGenre=result.genre;
		}
		else {
			outer.infoArtist="";
			outer.infoAlbum="";
			outer.infoGenre="";
		}
		outer.infoComment="";
		outer.infoLocation=item.location;
		Audioplayer_1596259738_dc334d379f.updateTrackInfoView(outer);
		outer.showingTrackInfo=true;
		Audioplayer_1596259738_dc334d379f.closeTrackInfo(outer);
		outer.showDialog(2);
    }
}
