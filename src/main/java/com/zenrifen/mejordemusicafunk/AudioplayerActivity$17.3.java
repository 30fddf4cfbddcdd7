/*
 * Track-info callback for one item: it removes dialog 3, clears the old track info, fills the
 * activity's track fields and shows dialog 2. Title and URL come from the item; artist, album and
 * genre come from the info.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener {
   final AudioplayerActivity outer;
   final AudioItem item;

   AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.outer.removeDialog(3);
      AudioplayerActivity.clearTrackInfo(this.outer);
      this.outer.trackTitle = this.item.title;
      // A null info leaves artist, album and genre as empty strings rather than nulls, so
      // updateTrackInfoView never receives null for them.
      if(info != null) {
         this.outer.trackArtist = info.artist;
         this.outer.trackAlbum = info.album;
         this.outer.trackGenre = info.genre;
      } else {
         this.outer.trackArtist = "";
         this.outer.trackAlbum = "";
         this.outer.trackGenre = "";
      }

      // The comment is cleared in both branches, since the info carries none.
      this.outer.trackComment = "";
      this.outer.trackUrl = this.item.url;
      AudioplayerActivity.updateTrackInfoView(this.outer);
      this.outer.showingTrackInfo = true;
      AudioplayerActivity.closeTrackInfo(this.outer);
      this.outer.showDialog(2);
   }
}
