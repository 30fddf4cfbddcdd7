/*
 * Relays track-download progress to the outer object: selected status messages become its status
 * text, and a finished download is handed back together with the item it belongs to.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackDownloadListener implements AudioCallbacks.TrackLoadListener
{
    final AudioItem item;
    final Audioplayer_1596259739_ca1a5fd559 outer;

    @Override
    public final void onStatus(String s, int i)
    {
        // Only codes -3 and -1 update the message; all other codes are ignored.
        if (i == -3 || i == -1)
            outer.statusMessage = s;
    }

    @Override
    public final void onTrackLoaded(TrackData trackdata)
    {
        outer.handleTrackLoaded(item, trackdata);
    }

    TrackDownloadListener(Audioplayer_1596259739_ca1a5fd559 audioplayer_1596259739_ca1a5fd, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_ca1a5fd;
        item = audioitem;
    }
}
