/*
 * Fallback runnable that shows dialog 2 for one item with only its title and URL. It removes
 * dialog 3 and clears and closes the old track info, then sets artist, album, genre and comment to
 * empty strings before refreshing the view.
 */
package com.zenrifen.mejordemusicafunk;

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
      AudioplayerActivity.clearTrackInfo(this.outer);
      AudioplayerActivity.closeTrackInfo(this.outer);
      this.outer.trackTitle = this.item.title;
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackGenre = "";
      this.outer.trackComment = "";
      this.outer.trackUrl = this.item.url;
      AudioplayerActivity.updateTrackInfoView(this.outer);
      // The flag is set before showDialog(2), as in the listener that has the info.
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }
}
