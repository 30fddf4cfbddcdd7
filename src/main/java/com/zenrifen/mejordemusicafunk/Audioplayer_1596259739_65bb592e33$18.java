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
            // Like the track-info callback, but with no info at hand, so every field except the
            // title and url is blanked.
            outer.removeDialog(3);
            Audioplayer_1596259739_65bb592e33.access$5300(outer);
            Audioplayer_1596259739_65bb592e33.access$5500(outer);
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
            outer.infoComment = "";
            outer.infoLocation = item.location;
            Audioplayer_1596259739_65bb592e33.access$5100(outer);
            outer.showingTrackInfo = true;
            // The dialog is shown only after the fields and view are updated.
            outer.showDialog(2);
        }
    }
