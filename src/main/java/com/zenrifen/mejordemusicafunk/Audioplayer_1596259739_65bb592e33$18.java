/*
 * Fills the outer player's info fields from item alone, with artist, album, year and comment
 * empty, then removes dialog 3 and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_65bb592e33$18 implements Runnable {

        final Audioplayer_1596259739_65bb592e33 outer;
        final AudioItem item;

        Audioplayer_1596259739_65bb592e33$18(Audioplayer_1596259739_65bb592e33 outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }
        
        @Override
        public final void run()
        {
            outer.removeDialog(3);
            Audioplayer_1596259739_65bb592e33.clearTrackInfo(outer);
            // Unlike the track-info listener, this calls closeTrackInfo before the fields are set
            // rather than after.
            Audioplayer_1596259739_65bb592e33.closeTrackInfo(outer);
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
            outer.infoComment = "";
            outer.infoLocation = item.location;
            Audioplayer_1596259739_65bb592e33.updateTrackInfoView(outer);
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }
    }
