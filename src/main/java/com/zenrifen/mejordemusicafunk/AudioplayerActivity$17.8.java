/*
 * Fills the activity's track-info fields when info for one item arrives. It then replaces dialog 3
 * with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17
  implements TrackInfoListener
{
  final AudioplayerActivity outer;
  final AudioItem item;

  AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    // A null result still opens the dialog. Artist, album and date are set to empty strings, so no
    // values remain from an earlier track.
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoDate = trackInfo.date;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoDate = "";
    }
    this.outer.trackInfoComment = "";
    this.outer.trackInfoUrl = this.item.url;
    AudioplayerActivity.updateTrackInfoView(this.outer);
    // The ready flag is set only after updateTrackInfoView has run on the new fields.
    this.outer.trackInfoReady = true;
    AudioplayerActivity.closeTrackInfo(this.outer);
    this.outer.showDialog(2);
  }
}
