package com.zenrifen.mejordemusicafunk;

/**
 * Download callback bound to one activity and one audio item; results go to playTrack with that
 * item.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {

    final AudioplayerActivity mainActivity;
    final AudioItem audioItem;

    AudioplayerActivity$16(AudioplayerActivity mainactivity, AudioItem audioitem)
    {
        super();
        mainActivity = mainactivity;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.playTrack(mainActivity, audioItem, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 are kept in lastError; every other code is ignored.
        if (i == -3 || i == -1)
        {
            mainActivity.lastError = s;
        }
    }
}
