/*
 * When track info arrives, fills the activity's track-info fields for one AudioItem and shows
 * dialog 2 in place of dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_58106faf1f$17 implements TrackInfoListener {

    final Audioplayer_1596259739_58106faf1f outer;

    final AudioItem item;


    Audioplayer_1596259739_58106faf1f$17(Audioplayer_1596259739_58106faf1f audioplayer_1596259739_58106faf1f, AudioItem audioItem) {
        outer =  audioplayer_1596259739_58106faf1f;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1596259739_58106faf1f.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre left blank. Title
        // and description always come from the item.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // Refreshes the view from the fields set just above, so those assignments must come first.
        // closeTrackInfo then runs after the flag is set and before dialog 2 opens.
        Audioplayer_1596259739_58106faf1f.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_58106faf1f.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
