/*
 * Download listener bound to one audio item: a result is passed with that item to the activity's
 * playTrack, and only error codes -3 and -1 store their message in lastErrorMessage.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements TrackFetcher.DownloadListener {
   final AudioplayerActivity outer;
   final AudioItem item;

   AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void onError(String message, int code) {
      // Any other error code is ignored, leaving the previous message in place.
      if(code == -3 || code == -1) {
         this.outer.lastErrorMessage = message;
      }

   }

   @Override
   public final void onResult(TrackResult result) {
      AudioplayerActivity.playTrack(this.outer, this.item, result);
   }
}
