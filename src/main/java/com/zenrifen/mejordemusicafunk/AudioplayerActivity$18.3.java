package com.zenrifen.mejordemusicafunk;

/**
 * Shows the track dialog with only the item's title and URL, clearing every other field.
 */
final class AudioplayerActivity$18 implements Runnable {
   final AudioplayerActivity outer;
   final AudioItem item;

   AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      AudioplayerActivity.access$5300(this.outer);
      AudioplayerActivity.access$5500(this.outer);
      this.outer.trackTitle = this.item.title;
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackGenre = "";
      this.outer.trackComment = "";
      this.outer.trackUrl = this.item.url;
      AudioplayerActivity.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }
}
