package com.zenrifen.mejordemusicafunk;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the track files handed to it with {@link MediaPlayer}, and keeps the playlist that the
 * tracks are played from.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener
{
    // Action asking the service to play the file named by the intent's data
    static final String ACTION_PLAY = "com.zenrifen.mejordemusicafunk.AudioService.action.PLAY";

    // The playlist that the tracks are played from
    private static volatile Playlist playlist;

    private MediaPlayer player;

    static void onPlaylistLoaded(Playlist loadedPlaylist)
    {
        playlist = loadedPlaylist;
    }

    static void onPlaylistExpanded(Playlist expandedPlaylist)
    {
        playlist = expandedPlaylist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_PLAY.equals(intent.getAction()) && intent.getData() != null)
            play(intent.getData().getPath());
        return START_NOT_STICKY;
    }

    private void play(String path)
    {
        // A new track replaces the one playing
        if (player != null)
            player.release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        try
        {
            player.setDataSource(path);
            player.prepareAsync();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.start();
    }

    @Override
    public void onDestroy()
    {
        if (player != null)
            player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
