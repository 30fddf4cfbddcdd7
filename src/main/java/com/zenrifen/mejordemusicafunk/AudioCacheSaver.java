package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache map registered under FILENAME to the private file of that name, on its worker
 * thread, and broadcasts SAVED, CANCELLED (the service was stopped before the save ended) or
 * ERROR, with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
    private static final String BROADCAST = "com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.";
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.extra.FILENAME";

    private volatile boolean stopped;

    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    // The notification of the cache services that are started in the foreground
    static Notification notification(Context context)
    {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try
        {
            AudioCacheMap map = AudioCacheService.findCache(filename);
            if (map == null)
                throw new IOException("No cache " + filename);
            map.save(this, filename);
            result = stopped ? "CANCELLED" : "SAVED";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent(BROADCAST + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy()
    {
        stopped = true;
        super.onDestroy();
    }
}
