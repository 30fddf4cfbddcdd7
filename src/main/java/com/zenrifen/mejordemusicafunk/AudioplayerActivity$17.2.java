package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener {

  final AudioItem val$audioItem;

  final AudioplayerActivity this$0;

  /**
   * A null trackInfo still shows dialog 2, with empty artist, album and genre. Title and URL
   * always come from the audio item, and the fields are set before showDialog(2).
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(this$0);
    this$0.infoTitle = val$audioItem.title;
    if (trackInfo != null) {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    } else {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoUrl = val$audioItem.url;
    AudioplayerActivity.updateTrackInfoView(this$0);
    this$0.showingInfo = true;
    AudioplayerActivity.closeTrackInfo(this$0);
    this$0.showDialog(2);
  }

  AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem) {
    this$0 = activity;
    val$audioItem = audioitem;
  }
}
