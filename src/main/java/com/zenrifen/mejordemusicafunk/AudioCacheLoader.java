package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache map saved in the private file FILENAME, on its worker thread, registers it
 * under that name and broadcasts LOADED; else FILE_NOT_FOUND, CANCELLED (the service was stopped
 * before the load ended) or ERROR. Each broadcast carries FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
    private static final String BROADCAST = "com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.";
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.extra.FILENAME";

    private volatile boolean stopped;

    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try
        {
            AudioCacheMap map = AudioCacheMap.load(this, filename);
            if (stopped)
            {
                result = "CANCELLED";
            }
            else
            {
                AudioCacheService.registerCache(filename, map);
                result = "LOADED";
            }
        }
        catch (FileNotFoundException e)
        {
            result = "FILE_NOT_FOUND";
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
