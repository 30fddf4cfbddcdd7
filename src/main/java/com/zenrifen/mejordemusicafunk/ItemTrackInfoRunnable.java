package com.zenrifen.mejordemusicafunk;

/**
 * Matches the null-info path of ItemTrackInfoListener, except access$5500 runs before the
 * dialog fields are filled.
 */
final class ItemTrackInfoRunnable implements Runnable {

	final AudioItem item;
	final Audioplayer_1596259738_88131263d6 player;
	
	ItemTrackInfoRunnable(Audioplayer_1596259738_88131263d6 player, AudioItem _item) {
		this.player = player;
		this.item = _item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1596259738_88131263d6.access$5300(player);
		Audioplayer_1596259738_88131263d6.access$5500(player);
		
		player.infoTitle = this.item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = this.item.description;
		Audioplayer_1596259738_88131263d6.access$5100(player);
		player.showingTrackInfo = true;
		
		player.showDialog(2);
	}
}
