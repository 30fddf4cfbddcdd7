/*
 * Fills AudioplayerActivity's track-info fields for one AudioItem from a TrackInfo result, then
 * removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener {

  final AudioItem item;

  final AudioplayerActivity outer;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    outer.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(outer);
    outer.infoTitle = item.title;
    // A null result still opens the info dialog, with only title and URL filled and artist, album
    // and genre empty.
    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    } else {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    // The comment is cleared in both cases, because TrackInfo supplies none.
    outer.infoComment = "";
    outer.infoUrl = item.url;
    AudioplayerActivity.updateTrackInfoView(outer);
    outer.showingInfo = true;
    AudioplayerActivity.closeTrackInfo(outer);
    outer.showDialog(2);
  }

  AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem) {
    outer = activity;
    item = audioitem;
  }
}
