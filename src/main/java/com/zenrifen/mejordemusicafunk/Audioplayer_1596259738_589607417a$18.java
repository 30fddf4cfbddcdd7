package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_589607417a$18
  implements Runnable
{
  final Audioplayer_1596259738_589607417a this$0;
  final AudioItem item;

  Audioplayer_1596259738_589607417a$18(Audioplayer_1596259738_589607417a activity, AudioItem item)
  {
    this.this$0 = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1596259738_589607417a.clearTrackInfo(this.this$0);
    Audioplayer_1596259738_589607417a.closeTrackInfo(this.this$0);
    this.this$0.infoTitle = this.item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.item.location;
    Audioplayer_1596259738_589607417a.updateTrackInfoView(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
