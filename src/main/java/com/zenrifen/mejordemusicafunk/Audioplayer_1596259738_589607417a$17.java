package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_589607417a$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_589607417a this$0;
  final AudioItem item;

  Audioplayer_1596259738_589607417a$17(Audioplayer_1596259738_589607417a activity, AudioItem item)
  {
    this.this$0 = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1596259738_589607417a.clearTrackInfo(this.this$0);
    this.this$0.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoYear = trackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.item.location;
    Audioplayer_1596259738_589607417a.updateTrackInfoView(this.this$0);
    // The flag is set before dialog 2 is shown.
    this.this$0.showingTrackInfo = true;
    Audioplayer_1596259738_589607417a.closeTrackInfo(this.this$0);
    this.this$0.showDialog(2);
  }
}
