/*
 * Exercises AudioCacheService under Robolectric against a local TrackServer. Each test calls the
 * service's download, cancel, delete, select or merge methods, then hands host.runUntil a cache
 * state or broadcast that marks the asynchronous work as finished. A receiver on
 * LocalBroadcastManager records the short name of every cache broadcast in broadcasts and keeps
 * the whole ERROR intents in errors, so tests can assert on either. The service is created through
 * the host before listen registers the receiver, and stop closes the server after each test.
 */
package com.zenrifen.mejordemusicafunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * Prefix shared by every cache broadcast action; the receiver strips it, so the prefixed SAVED
     * action is stored as "SAVED".
     */
    private static final String BROADCAST = "com.zenrifen.mejordemusicafunk.AudioCache.broadcast.";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private final List<Intent> errors = new ArrayList<>();
    /**
     * Both host and cache are replaced by cacheIsSavedAndLoadedBack, which rebuilds the service to
     * read its saved file.
     */
    private AndroidHost host;
    private TrackServer server;
    private AudioCacheService cache;

    @Before
    public void start() throws IOException
    {
        host = new AndroidHost();
        server = new TrackServer();
        cache = host.service(AudioCacheService.class);
        listen();
    }

    /**
     * Builds one filter for all six cache actions. CATEGORY_DEFAULT is added so that intents
     * carrying that category still match, because an intent whose category the filter lacks is not
     * delivered.
     */
    private void listen()
    {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "LOADED", "SAVED"})
            filter.addAction(BROADCAST + name);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add(intent.getAction().substring(BROADCAST.length()));
                // Only ERROR intents are kept whole, because failedDownloadsAreErrors reads their
                // FILE and ERROR_MESSAGE extras.
                if (intent.getAction().equals(BROADCAST + "ERROR"))
                    errors.add(intent);
            }
        }, filter);
    }

    @After
    public void stop()
    {
        server.close();
    }

    private String uri(String file)
    {
        return server.address() + file;
    }

    /**
     * Requires the service to accept the request, then waits until the URI counts as cached, so
     * callers can read the file and the item straight away.
     */
    private void download(String uri)
    {
        assertTrue(cache.download(uri));
        host.runUntil(() -> cache.isCached(uri));
    }

    @Test
    public void downloadPutsTheFileInTheCacheWithAProgressNotification() throws IOException
    {
        String uri = uri("funk-1.wav");
        download(uri);
        // The cached file must hold exactly the bytes the server sent.
        assertArrayEquals(TrackServer.AUDIO, Files.readAllBytes(new File(cache.getCachedPath(uri)).toPath()));
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(uri).status);
        assertTrue(broadcasts.contains("DOWNLOADED"));
        // The download ran in the foreground under the download notification id, and the
        // foreground state was ended afterwards.
        assertEquals(R.id.audio_download_notification, shadowOf(cache).getLastForegroundNotificationId());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void fileAlreadyInTheCacheIsNotDownloadedAgain()
    {
        String uri = uri("funk-1.wav");
        download(uri);
        // Clearing the list means the wait below sees only the second request's broadcast.
        broadcasts.clear();
        assertTrue(cache.download(uri));
        host.runUntil(() -> broadcasts.contains("ALREADY_IN_CACHE"));
        // The server counted a single request, so the second download was answered from the cache.
        assertEquals(1, server.requests.get());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void autoplayIntentIsSentOnceDownloaded()
    {
        List<Intent> autoplayed = new ArrayList<>();
        application.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                autoplayed.add(intent);
            }
        }, new IntentFilter("test.AUTOPLAY"), Context.RECEIVER_NOT_EXPORTED);
        // An explicit-package, immutable PendingIntent aimed at the receiver above; the test
        // passes once that receiver has been sent the intent.
        PendingIntent autoplay = PendingIntent.getBroadcast(application, 0,
                new Intent("test.AUTOPLAY").setPackage(application.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        assertTrue(cache.startDownload(uri("funk-2.wav"), false, true, autoplay));
        host.runUntil(() -> !autoplayed.isEmpty());
    }

    @Test
    public void cancelStopsADownload()
    {
        String uri = uri("slow.wav");
        assertTrue(cache.download(uri));
        // Waits for DOWNLOADING before cancelling, so the cancel reaches a transfer that has
        // already started.
        host.runUntil(() -> cache.getItem(uri).status == CacheItem.CacheState.DOWNLOADING);
        cache.cancelDownload(uri);
        host.runUntil(() -> cache.getItem(uri).status == CacheItem.CacheState.CANCELLED);
        assertFalse(cache.isCached(uri));
        // A cancelled download must leave no file at the path the cache would have used.
        assertFalse(new File(cache.getCachedPath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFile()
    {
        String uri = uri("funk-1.wav");
        download(uri);
        // The path is read before deletion, because the file's absence is checked after the item
        // is gone.
        String path = cache.getCachedPath(uri);
        assertTrue(cache.deleteCached(uri));
        host.runUntil(() -> broadcasts.contains("DELETED"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void failedDownloadsAreErrors()
    {
        String missing = uri("missing.wav");
        String page = uri("page.wav");
        assertTrue(cache.download(missing));
        assertTrue(cache.download(page));
        // Both requests were accepted, and both must end in the ERROR state.
        host.runUntil(() -> cache.getItem(missing).status == CacheItem.CacheState.ERROR
                && cache.getItem(page).status == CacheItem.CacheState.ERROR);
        assertTrue(broadcasts.contains("ERROR"));
        // Every recorded error must name one of the two failing URIs and carry a message.
        for (Intent error : errors)
        {
            String file = error.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILE");
            assertTrue(file.equals(missing) || file.equals(page));
            assertTrue(error.hasExtra("com.zenrifen.mejordemusicafunk.extra.ERROR_MESSAGE"));
        }
        assertFalse(cache.isCached(missing) || cache.isCached(page));
        // The failed download leaves no file behind at its cache path.
        assertFalse(new File(cache.getCachedPath(page)).exists());
    }

    @Test
    public void cacheIsSavedAndLoadedBack()
    {
        cache.selectCache("tracks");
        String uri = uri("funk-3.wav");
        download(uri);
        // Waits for SAVED so the "tracks" file exists before the service is torn down.
        host.runUntil(() -> broadcasts.contains("SAVED"));

        // The app starts anew: the cache is read from its file
        cache.onDestroy();
        // The second listen adds another receiver on the same application, so a broadcast may be
        // recorded twice; the contains checks don't depend on the count.
        host = new AndroidHost();
        AudioCacheService restarted = host.service(AudioCacheService.class);
        listen();
        restarted.selectCache("tracks");
        // Loading is asynchronous: right after selectCache the item isn't known yet, and it
        // becomes cached only after LOADED.
        assertFalse(restarted.isCached(uri));
        host.runUntil(() -> broadcasts.contains("LOADED"));
        assertTrue(restarted.isCached(uri));
    }

    @Test
    public void cacheInUseBeforeAnyIsSelectedIsKeptUnderTheFirstName()
    {
        String uri = uri("funk-1.wav");
        download(uri);
        // The item downloaded before any cache was selected must still be cached right after the
        // switch and after the ERROR broadcast the test waits for.
        cache.selectCache("first");
        assertTrue(cache.isCached(uri));
        host.runUntil(() -> broadcasts.contains("ERROR"));
        assertTrue(cache.isCached(uri));
    }

    @Test
    public void downloadEndingAfterTheCacheSwitchedGoesToItsOwnCache() throws IOException
    {
        cache.selectCache("first");
        String uri = uri("slow.wav");
        assertTrue(cache.download(uri));
        host.runUntil(() -> cache.getItem(uri).status == CacheItem.CacheState.DOWNLOADING);
        // The switch happens while the download is still in DOWNLOADING.
        cache.selectCache("second");
        host.runUntil(() -> broadcasts.contains("DOWNLOADED"));
        // The finished item stays out of the current "second" cache but is present both in the
        // registered "first" cache and in the "first" file read back from storage.
        assertFalse(cache.containsItem(uri));
        assertTrue(AudioCacheService.findCache("first").isDownloaded(uri));
        assertTrue(AudioCacheMap.load(application, "first").isDownloaded(uri));
    }

    @Test
    public void mergeAndDeleteTakesInAnotherCacheFile()
    {
        cache.selectCache("old");
        String uri = uri("funk-2.wav");
        download(uri);
        cache.selectCache("new");
        // Waits until the "old" cache has been written to its file.
        host.runUntil(() -> application.getFileStreamPath("old").exists());
        // Dropping the registration of "old" means the item can only come back from the file.
        AudioCacheService.registerCache("old", null);
        assertFalse(cache.isCached(uri));

        broadcasts.clear();
        cache.mergeAndDelete("old");
        host.runUntil(() -> broadcasts.contains("LOADED"));
        assertTrue(cache.isCached(uri));
        // After the merge, the "old" file is removed.
        host.runUntil(() -> !application.getFileStreamPath("old").exists());
    }
}
