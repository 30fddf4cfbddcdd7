package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {

  final AudioItem item;

  final AudioplayerActivity outer;

  /**
   * Gives the same fields as a null TrackInfo: only title and URL are filled. Here closeTrackInfo
   * runs before the fields are set, not after.
   */
  @Override
  public final void run() {
    outer.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(outer);
    AudioplayerActivity.closeTrackInfo(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoUrl = item.url;
    AudioplayerActivity.updateTrackInfoView(outer);
    outer.showingInfo = true;
    outer.showDialog(2);
  }

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
    outer = activity;
    item = audioitem;
  }
}
