package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_2fc37ded7d$18 implements Runnable {

  final /* synthetic */ Audioplayer_1596259738_2fc37ded7d this$0;
  final /* synthetic */ AudioItem val$audioItem;

  Audioplayer_1596259738_2fc37ded7d$18(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d,
      AudioItem audioitem) {
    this$0 = audioplayer_1596259738_2fc37ded7d;
    val$audioItem = audioitem;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Audioplayer_1596259738_2fc37ded7d.clearTrackInfo(this$0);
    Audioplayer_1596259738_2fc37ded7d.closeTrackInfo(this$0);
    this$0.infoLocation = val$audioItem.location;
    this$0.infoTitle = val$audioItem.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$audioItem.description;
    Audioplayer_1596259738_2fc37ded7d.updateTrackInfoView(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
