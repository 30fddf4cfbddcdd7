package com.zenrifen.mejordemusicafunk;

/**
 * An adaptor for track download results.
 *
 */
final class TrackDownloadListener implements Downloader.DownloadListener {
	/**
	 * The actual listener and callback.
	 */
	private final AudioplayerActivity player;
	/**
	 * The relevant item.
	 */
	private final AudioItem item;

	
	/**
	 * @param downloader the audio player
	 * @param item the audio item
	 */
	TrackDownloadListener(final AudioplayerActivity downloader, final AudioItem item) {
		player = downloader;
		this.item = item;
	}
	
	
	
	@Override
	public void onResult(final TrackResult result) {
		// The result is handed on together with the item this listener was created for.
		AudioplayerActivity.handleTrackResult(player, item, result);
	}

	@Override
	public void onError(final String message, final int code) {
		// Only codes -3 and -1 keep the message. Other codes are ignored.
		if (code == -3 || code == -1) {
			player.downloadErrorMessage = message;
		}
	}

}
