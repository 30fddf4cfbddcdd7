package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_f77090bed3$16 implements Downloader.DownloadListener {
    final Audioplayer_1596259739_f77090bed3 outer;
    final AudioItem item;

    Audioplayer_1596259739_f77090bed3$16(Audioplayer_1596259739_f77090bed3 outer, AudioItem item){
        this.outer = outer;
        this.item = item;
    }
    // impl Downloader.DownloadListener
    @Override
    public final void onDownloaded(TrackResult result) {
        Audioplayer_1596259739_f77090bed3.access$3300(outer, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message. Other error codes are ignored.
        if (code == -3 || code == -1) {
            outer.downloadErrorMessage = message;
        }
    }
}
