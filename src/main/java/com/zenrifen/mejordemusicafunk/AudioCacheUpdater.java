package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that ended for a cache other than the one in use (SET_DOWNLOADED): marks KEY
 * downloaded to PATH in the cache map of AUDIO_CACHE_FILENAME, registered or saved, and saves that
 * map. Broadcasts SAVED, CANCELLED (the service was stopped before the save ended) or ERROR, with
 * the extras of the request, KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT among them.
 */
public class AudioCacheUpdater extends IntentService
{
    private static final String ACTION_SET_DOWNLOADED = "com.zenrifen.mejordemusicafunk.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST = "com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.";
    private static final String EXTRA = "com.zenrifen.mejordemusicafunk.extra.";

    private volatile boolean stopped;

    public AudioCacheUpdater()
    {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || !ACTION_SET_DOWNLOADED.equals(intent.getAction()))
            return;
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String result;
        try
        {
            AudioCacheMap map = AudioCacheService.findCache(filename);
            if (map == null)
            {
                try
                {
                    map = AudioCacheMap.load(this, filename);
                }
                catch (FileNotFoundException e)
                {
                    map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                }
            }
            map.setFilename(key, new File(intent.getStringExtra(EXTRA + "PATH")).getName());
            map.setDownloaded(key, true);
            map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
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
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy()
    {
        stopped = true;
        super.onDestroy();
    }
}
