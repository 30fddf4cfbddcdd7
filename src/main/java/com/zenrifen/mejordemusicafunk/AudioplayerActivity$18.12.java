/*
 * Fallback for one audio item when no track info is used. It removes dialog 3 and resets the
 * activity's track fields. It then marks the info ready and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$18(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);

    AudioplayerActivity.clearTrackInfo(this.owner);

    AudioplayerActivity.closeTrackInfo(this.owner);

    // Only the item's title and path are kept, and every other track field is left empty.
    this.owner.trackTitle = this.item.title;
    this.owner.trackArtist = "";
    this.owner.trackAlbum = "";
    this.owner.trackGenre = "";
    this.owner.trackComment = "";
    this.owner.trackPath = this.item.path;

    AudioplayerActivity.updateTrackInfoView(this.owner);
    this.owner.trackInfoReady = true;
    this.owner.showDialog(2);
  }
}
