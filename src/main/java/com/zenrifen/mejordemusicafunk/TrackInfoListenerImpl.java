/*
 * Handles track info for an AudioItem. It takes the title and location from the item and the
 * tagged title, artist and album from the result, then refreshes the view, marks the info as
 * showing and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoListenerImpl
	implements TrackInfoListener {
	final Audioplayer_1596259739_ea06c21ccc player;
	final AudioItem item;
	
	TrackInfoListenerImpl(Audioplayer_1596259739_ea06c21ccc trackInfoLoader, AudioItem item) {
		super();
		this.player = trackInfoLoader;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.player.removeDialog(3);
		Audioplayer_1596259739_ea06c21ccc. clearTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		// A null trackInfo is accepted and sets the tagged title, artist and album to empty
		// strings.
		if (trackInfo != null) {
			this.player.infoTaggedTitle = trackInfo.title;
			this.player.infoArtist = trackInfo.artist;
			this.player.infoAlbum = trackInfo.album;
		} else {
			this.player.infoTaggedTitle = "";
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
		}
		this.player.infoDescription = "";
		this.player.infoLocation = this.item.location;
		Audioplayer_1596259739_ea06c21ccc. updateTrackInfoView(this.player);
		this.player.showingTrackInfo = true;
		// Unlike ShowTrackDialogRunnable, this calls closeTrackInfo after the view update rather
		// than before the fields are set.
		Audioplayer_1596259739_ea06c21ccc. closeTrackInfo(this.player);
		this.player.showDialog(2);
	}
}
