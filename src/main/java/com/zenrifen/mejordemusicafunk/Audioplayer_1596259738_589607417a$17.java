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
    Audioplayer_1596259738_589607417a.access$5300(this.this$0);
    this.this$0.trackTitle = this.item.title;
    if (trackInfo != null)
    {
      this.this$0.trackArtist = trackInfo.artist;
      this.this$0.trackAlbum = trackInfo.album;
      this.this$0.trackYear = trackInfo.year;
    }
    else
    {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    }
    this.this$0.trackComment = "";
    this.this$0.trackPath = this.item.path;
    Audioplayer_1596259738_589607417a.access$5100(this.this$0);
    // The flag is set before dialog 2 is shown.
    this.this$0.trackInfoShown = true;
    Audioplayer_1596259738_589607417a.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
