package com.zenrifen.mejordemusicafunk;

final class AudioPlayerActivity$16 implements Downloader.DownloadListener
{
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$16(AudioPlayerActivity audioPlayerActivity, AudioItem audioitem)
    {
        activity = audioPlayerActivity;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult ts)
    {
        AudioPlayerActivity.access$3300(activity, item, ts);
    }

    @Override
    public final void onDownloadError(String filename, int code)
    {
        // Only codes -3 and -1 record the failing filename in errorFile. Any other code leaves it
        // unchanged.
        if (code == -3)
        {
            activity.errorFile = filename;
        }
        else if (code == -1)
        {
            activity.errorFile = filename;
        }
    }
}
