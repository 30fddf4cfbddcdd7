/*
 * Receives the outcome of loading track data for one audio item on behalf of the outer player. A
 * success hands the data, with the captured item, to the player's playTrack. An error only leaves
 * its message on the player.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b55073dec3$16
	implements TrackDataLoader.TrackLoadListener
  {
	final Audioplayer_1596259738_b55073dec3 outer;
	final AudioItem item;

  Audioplayer_1596259738_b55073dec3$16(Audioplayer_1596259738_b55073dec3 audioplayer_1596259738_b55073dec3,
                                       AudioItem audioItem) {
    outer = audioplayer_1596259738_b55073dec3;
    item = audioItem;
  }

  @Override
	public final void onItemResult(TrackData trackData)
		{
		Audioplayer_1596259738_b55073dec3.playTrack(outer, item, trackData);
		}

		@Override
	public final void onItemError(String errorMsg, int errorCode)
		{
		// Only codes -3 and -1 store the message in outer.trackLoadError. Other codes are ignored.
		if (errorCode == -3 || errorCode == -1)
			{
      // Each matching error overwrites any earlier message, so only the most recent one stays on
      // the player.
      outer.trackLoadError = errorMsg;
			}
		}
	}
