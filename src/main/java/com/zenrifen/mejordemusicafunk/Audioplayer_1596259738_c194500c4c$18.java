/*
 * Runnable that opens the track info dialog for one item with only its title and description;
 * artist, album, genre and comment are set to empty strings.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_c194500c4c$18 implements Runnable {
	    Audioplayer_1596259738_c194500c4c$18(Audioplayer_1596259738_c194500c4c outer,
				AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
	    
		
		final Audioplayer_1596259738_c194500c4c outer;
		final AudioItem item;



		@Override
		public final void run() {
			// The same path as the info listener without info. Here closeTrackInfo runs before the
			// fields are set.
			this.outer.removeDialog(3);
			Audioplayer_1596259738_c194500c4c.clearTrackInfo(outer);
			Audioplayer_1596259738_c194500c4c.closeTrackInfo(outer);
			this.outer.infoTitle = this.item.title;
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
			this.outer.infoComment = "";
			this.outer.infoDescription = this.item.description;
			Audioplayer_1596259738_c194500c4c.updateTrackInfoView(outer);
			// The flag is set before showDialog(2), so the outer class already sees the info as
			// shown when the dialog opens.
			this.outer.showingTrackInfo = true;
			this.outer.showDialog(2);
		}
	}
