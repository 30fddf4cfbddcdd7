package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

/**
 * A command to show an error toast.
 *
 */
final class TrackInfoErrorToast implements Runnable {
	/**
	 * The audio player.
	 */
	private final AudioplayerActivity player;

	/**
	 * @param audioPlayer the audio player
	 */
	TrackInfoErrorToast(final AudioplayerActivity audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void run() {
		// Toast.makeText needs a thread with a Looper, so this must run on the UI thread.
		player.removeDialog(3);
		Toast toast = Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
