/*
 * Passes a track load result for item to the outer player's playTrack. On an error it only stores
 * the message, and only for codes -3 and -1.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_65bb592e33$16 implements TrackDataLoader.TrackLoadListener {

        final Audioplayer_1596259739_65bb592e33 outer;
        final AudioItem item;

        Audioplayer_1596259739_65bb592e33$16(Audioplayer_1596259739_65bb592e33 outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }
        
        @Override
        public final void onItemResult(TrackData result) {
            Audioplayer_1596259739_65bb592e33.playTrack(outer, item, result);
        }

        @Override
        public final void onItemError(String message, int errorCode)
        {
            // Any other error code is dropped with nothing stored.
            if(errorCode == -3 || errorCode == -1)
                outer.trackLoadError = message;
        }
    }
