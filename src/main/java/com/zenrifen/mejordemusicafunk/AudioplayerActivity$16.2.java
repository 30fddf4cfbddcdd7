/*
 * Listens for one AudioItem's track load: the loaded track goes with that item to playTrack. A
 * status with code -3 or -1 keeps its message as the activity's trackErrorMessage, and other codes
 * are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements TrackLoader.TrackLoadListener {

  final AudioItem item;

  final AudioplayerActivity outer;

  @Override
  public final void onTrackLoaded(TrackData trackData) {
    AudioplayerActivity.playTrack(outer, item, trackData);
  }

  @Override
  public final void onStatus(String s, int i) {
    if (i == -3 || i == -1) {
      outer.trackErrorMessage = s;
    }
  }

  AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem) {
    outer = activity;
    item = audioitem;
  }
}
