package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {

  final AudioItem val$audioItem;

  final AudioplayerActivity this$0;

  /**
   * Gives the same fields as a null TrackInfo: only title and URL are filled. Here closeTrackInfo
   * runs before the fields are set, not after.
   */
  @Override
  public final void run() {
    this$0.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(this$0);
    AudioplayerActivity.closeTrackInfo(this$0);
    this$0.infoTitle = val$audioItem.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoUrl = val$audioItem.url;
    AudioplayerActivity.updateTrackInfoView(this$0);
    this$0.showingInfo = true;
    this$0.showDialog(2);
  }

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
    this$0 = activity;
    val$audioItem = audioitem;
  }
}
