/*
 * Shows the track info for item. It clears the old details, fills the outer player's info fields
 * from item and the result, marks the info as showing, and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_65bb592e33$17 implements TrackInfoListener {

        final Audioplayer_1596259739_65bb592e33 outer;
        final AudioItem item;

        Audioplayer_1596259739_65bb592e33$17(Audioplayer_1596259739_65bb592e33 outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }
        
        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            
            // Dialog 3 is removed and the old info is cleared before the info fields are
            // filled in.
            outer.removeDialog(3);
            Audioplayer_1596259739_65bb592e33.clearTrackInfo(outer);
            outer.infoTitle = item.title;
            // A null result is not rejected: the dialog still opens with title and location from
            // item, and artist, album and year are empty.
            if(trackinfo != null)
            {
                outer.infoArtist = trackinfo.artist;
                outer.infoAlbum = trackinfo.album;
                outer.infoYear = trackinfo.year;
            } else
            {
                outer.infoArtist = "";
                outer.infoAlbum = "";
                outer.infoYear = "";
            }
            // The comment field is always empty here, whatever the result holds.
            outer.infoComment = "";
            outer.infoLocation = item.location;
            Audioplayer_1596259739_65bb592e33.updateTrackInfoView(outer);
            outer.showingTrackInfo = true;
            // closeTrackInfo runs after the fields are set and the view is updated, and before
            // dialog 2 is shown.
            Audioplayer_1596259739_65bb592e33.closeTrackInfo(outer);
            outer.showDialog(2);
        }
    }
