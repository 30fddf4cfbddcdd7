/*
 * Fills the player's track-info fields and opens the info dialog. Title, artist and album come
 * from the metadata, or are empty when it is null. Location and track type always come from the
 * item, and the description is always cleared. updateTrackInfoView runs only after every field is
 * set, so the view is complete before showDialog(2).
 */
package com.zenrifen.mejordemusicafunk;

/**
 *  This listener receives the track info metadata and opens the track dialog with it.
 */
final class Audioplayer_1596259738_f509db0f32$17 implements TrackInfoListener {
    Audioplayer_1596259738_f509db0f32$17(Audioplayer_1596259738_f509db0f32 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1596259738_f509db0f32.clearTrackInfo(outer);
        outer.infoLocation = item.location;
        if (trackinfo != null) {
            outer.infoTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoDescription = "";
        outer.infoTrackType = item.trackType;
        Audioplayer_1596259738_f509db0f32.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_f509db0f32.closeTrackInfo(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1596259738_f509db0f32 outer;
    final AudioItem item;
}
