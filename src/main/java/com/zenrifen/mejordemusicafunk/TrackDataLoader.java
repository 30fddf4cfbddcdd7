package com.zenrifen.mejordemusicafunk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads tracks through {@link AudioCacheService}, bound to it: a track whose file is in the cache
 * is handed over at once, any other is downloaded into the cache first. Error -3 tells that there
 * is no network, -1 that the download failed, -2 that it was cancelled.
 */
final class TrackDataLoader implements ServiceConnection, AudioCacheCallbacks.StatusListener
{
    interface TrackLoadListener
    {
        void onItemResult(TrackData trackData);

        void onItemError(String message, int errorCode);
    }

    // Name of the cache that holds the downloaded tracks
    static final String CACHE_FILENAME = "audio_cache";

    // Setting that holds the base address the track files are resolved against
    static final String PREF_BASE_ADDRESS = "tracks_base_address";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TrackLoadListener> downloads = new HashMap<>();
    private AudioCacheService service;
    private AudioItem waitingItem;
    private TrackLoadListener waitingListener;

    TrackDataLoader(Context context)
    {
        this.context = context;
        context.bindService(new Intent(context, AudioCacheService.class), this, Context.BIND_AUTO_CREATE);
    }

    // The address of a track's file: its location resolved against the base address setting
    static String getUri(Context context, AudioItem item)
    {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BASE_ADDRESS, context.getString(R.string.tracks_base_address));
        return URI.create(base).resolve(item.location).toString();
    }

    /**
     * Loads a track. Until the service is bound, only the last track asked for waits.
     */
    void load(AudioItem item, TrackLoadListener listener)
    {
        if (service == null)
        {
            waitingItem = item;
            waitingListener = listener;
            return;
        }
        String uri = getUri(context, item);
        String path = service.getCachedPath(uri);
        if (service.isCached(uri) && new File(path).exists())
            listener.onItemResult(new TrackData(uri, path));
        else if (service.download(uri))
            downloads.put(uri, listener);
        else
            listener.onItemError(context.getString(R.string.no_network), -3);
    }

    void close()
    {
        if (service != null)
            service.setStatusListener(null);
        service = null;
        context.unbindService(this);
    }

    @Override
    public void onStatusChanged(final String key, final CacheItem.CacheState status)
    {
        // A cache not in use may change on a worker thread
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onStatusChanged(key, status);
                }
            });
            return;
        }
        TrackLoadListener listener = downloads.get(key);
        if (listener == null || service == null)
            return;
        if (status == CacheItem.CacheState.DOWNLOADED)
        {
            downloads.remove(key);
            listener.onItemResult(new TrackData(key, service.getCachedPath(key)));
        }
        else if (status == CacheItem.CacheState.ERROR || status == CacheItem.CacheState.CANCELLED)
        {
            downloads.remove(key);
            listener.onItemError(context.getString(R.string.unable_to_download, key),
                    status == CacheItem.CacheState.ERROR ? -1 : -2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        service = ((LocalBinder<AudioCacheService>) binder).getService();
        service.setStatusListener(this);
        service.selectCache(CACHE_FILENAME);
        if (waitingItem != null)
        {
            AudioItem item = waitingItem;
            waitingItem = null;
            load(item, waitingListener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        service = null;
    }
}
