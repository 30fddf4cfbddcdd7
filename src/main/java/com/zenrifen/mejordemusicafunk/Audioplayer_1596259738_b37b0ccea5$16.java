/*
 * Listener that passes a loaded track and its item to the player's static playTrack; an error only
 * updates the player's stored message.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioTrackLoadListener implements TrackDataLoader.TrackLoadListener {
  final Audioplayer_1596259738_b37b0ccea5 player;
  final AudioItem item;
  
  
  AudioTrackLoadListener(Audioplayer_1596259738_b37b0ccea5 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackLoaded(TrackData trackData) {
    Audioplayer_1596259738_b37b0ccea5.playTrack(player, item, trackData);
  }
  
  @Override
  public final void onTrackError(String str, int err) {
    // only these two error codes keep their message
    if (err == -3 || err == -1) {
      // Other codes leave the earlier message unchanged and start nothing.
      this.player.trackErrorMessage = str;
    }
  }
}
