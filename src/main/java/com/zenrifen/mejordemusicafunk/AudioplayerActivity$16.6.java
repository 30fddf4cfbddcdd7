/*
 * Binds a track-load callback to one activity and one audio item. A loaded track goes to playTrack
 * with both, and load errors -3 or -1 store the failing path in lastErrorPath.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements
		AudioCallbacks.TrackLoadListener {
	final AudioplayerActivity player;
	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
		player = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackLoaded(TrackData data) {
		AudioplayerActivity.playTrack(player, item, data);
	}

	@Override
	public final void onLoadError(String path, int error) {
		if (error == -3 || error == -1) {
			player.lastErrorPath = path;
		}
	}
}
