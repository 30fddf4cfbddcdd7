/*
 * Track-info callback for one audio item. It removes dialog 3 and resets the activity's track
 * fields from the item and the returned info. It then refreshes the view, marks the info ready and
 * shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$17(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.owner.removeDialog(3);
    AudioplayerActivity.clearTrackInfo(this.owner);

    this.owner.trackTitle = this.item.title;

    // A null info sets artist, album and genre to empty strings, while the title and path still
    // come from the item.
    if (info != null) {
      this.owner.trackArtist = info.artist;
      this.owner.trackAlbum = info.album;
      this.owner.trackGenre = info.genre;
    } else {
      this.owner.trackArtist = "";
      this.owner.trackAlbum = "";
      this.owner.trackGenre = "";
    }
    this.owner.trackComment = "";
    this.owner.trackPath = this.item.path;

    AudioplayerActivity.updateTrackInfoView(this.owner);
    this.owner.trackInfoReady = true;

    AudioplayerActivity.closeTrackInfo(this.owner);

    this.owner.showDialog(2);
  }
}
