package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_2fc37ded7d$17 implements TrackInfoListener {

  final /* synthetic */ Audioplayer_1596259738_2fc37ded7d this$0;
  final /* synthetic */ AudioItem val$audioItem;

  Audioplayer_1596259738_2fc37ded7d$17(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d,
      AudioItem audioitem) {
    this$0 = audioplayer_1596259738_2fc37ded7d;
    val$audioItem = audioitem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1596259738_2fc37ded7d.clearTrackInfo(this$0);
    this$0.infoLocation = val$audioItem.location;
    // Without track info the metadata fields are blanked, so nothing from the previously shown
    // track remains.
    if (trackInfo != null) {
      this$0.infoTitle = trackInfo.title;
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
    } else {
      this$0.infoTitle = "";
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
    }
    // The comment is always cleared. The description always comes from the audio item, never from
    // the track info.
    this$0.infoComment = "";
    this$0.infoDescription = val$audioItem.description;
    Audioplayer_1596259738_2fc37ded7d.updateTrackInfoView(this$0);
    // Set before showDialog(2).
    this$0.showingTrackInfo = true;
    Audioplayer_1596259738_2fc37ded7d.closeTrackInfo(this$0);
    this$0.showDialog(2);
  }
}
