/*
 * Runnable that shows dialog 2 for an item with only its title and url filled in and every other
 * track-info field blank.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity outer;
  final AudioItem item;

  AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(this.outer);
    // Unlike the track-info listener, this calls closeTrackInfo before the fields are set, not
    // after the view is updated.
    AudioplayerActivity.closeTrackInfo(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoDate = "";
    this.outer.trackInfoComment = "";
    this.outer.trackInfoUrl = this.item.url;
    AudioplayerActivity.updateTrackInfoView(this.outer);
    this.outer.trackInfoReady = true;
    this.outer.showDialog(2);
  }
}
