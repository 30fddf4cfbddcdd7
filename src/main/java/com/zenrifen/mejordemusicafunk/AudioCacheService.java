/*
 * Keeps one audio cache map in memory as the current cache, drives downloads, loads and saves
 * through separate services, and reports every outcome as a local broadcast. Clients reach it by
 * starting it with an action intent or through the binder, and calls such as startDownload send
 * work to FileDownloader, AudioCacheLoader, AudioCacheSaver or AudioCacheUpdater. Those services
 * answer with local broadcasts, which the four inner receivers turn into changes on the current
 * map and into AudioCache broadcasts. Shared state is the static registry of maps keyed by cache
 * file name, the pending download set, and the activeDownloads counter that keeps the service in
 * the foreground. Only one save and one load are tracked at a time, by savingFileName and
 * loadingFileName, and status changes stamp lastChangeTime so later calls can tell whether a save
 * is due.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheCallbacks {
    /**
     * Capacity handed to every AudioCacheMap this service creates, read through getCacheCapacity.
     */
    private static final int CACHE_CAPACITY = 1024;
    private static final String PREFS_NAME = "AudioCacheService";
    /**
     * Prefixed to a cache file name to form the boolean SharedPreferences key written by
     * markNotFound and read by mergeAndDelete.
     */
    private static final String NOT_FOUND_PREFIX = "notfound_";

    /**
     * Static registry of maps by cache file name, created lazily by registerCache and null until
     * the first registration; being static, it is shared by every instance of the service and
     * lasts beyond one instance.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Name of the file the current map belongs to; an empty name means no file is selected yet,
     * which makes selectCache merge rather than save.
     */
    private String currentFileName = "";
    /**
     * The map every item call works on; built by the instance initializer, swapped by switchCache
     * and by a merge-and-delete load, and set to null in onDestroy.
     */
    private AudioCacheMap currentCache;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Outside listener that statusListener forwards each status change to after broadcasting it.
     */
    private AudioCacheCallbacks.StatusListener listener;
    /**
     * When not empty, this file is loaded as soon as the running save ends, whether it was saved,
     * cancelled or failed; startLoader clears it when it starts that same name.
     */
    private String queuedFileName = "";
    /**
     * File of the save in progress, or empty when idle; null until onCreate sets it. Saver
     * broadcasts for any other name are ignored.
     */
    private String savingFileName;
    /**
     * File of the load in progress, or empty when idle; null until onCreate sets it. Loader
     * results are only acted on for this name, except merge-and-delete loads, which never set it.
     */
    private String loadingFileName;
    /**
     * Time of the last status change or adopted load, compared with lastSaveTime by
     * hasUnsavedChanges.
     */
    private long lastChangeTime;
    /**
     * Set from saveStartTime when a save completes, so a change made while that save was running
     * still counts as unsaved.
     */
    private long lastSaveTime;
    private long saveStartTime;
    /**
     * Keys whose downloads are counted against activeDownloads; kept null while empty so isPending
     * can answer false at once.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of foreground holds taken by startForegroundNotification and not yet given back; the
     * service leaves the foreground when it drops to zero.
     */
    private int activeDownloads;
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so progress updates change the same notification the service went
     * foreground with.
     */
    private NotificationCompat.Builder notificationBuilder;

    static int getCacheCapacity() { return CACHE_CAPACITY; }

    /**
     * Each broadcast helper builds a fresh intent with an AudioCache action and CATEGORY_DEFAULT
     * and sends it only within the app through the local broadcast manager; LOADED carries the
     * cache file name.
     */
    final void broadcastLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent when a save or load of the named cache file is cancelled.
     */
    final void broadcastCancelled(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Error without a message: FILE is sent as an empty string so receivers still find the extra.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Error naming the item key in FILE and the reason in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String key, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILE", key);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * FROM_URI carries the item key, which is the download URI, and TO_PATH the local file it was
     * written to.
     */
    final void broadcastDownloaded(String key, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reports that a download request was answered from a file already on disk, with the same
     * extras as DOWNLOADED.
     */
    private void broadcastAlreadyInCache(String key, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reports that the local file for the key was removed, with the key and the path it had.
     */
    final void broadcastDeleted(String key, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The channel id must match the channel created in onCreate, or on Android 8 and later the
     * notification has no channel to post to. setOnlyAlertOnce keeps repeated progress updates
     * silent after the first showing.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    private void startForegroundNotification(Notification notification) {
        // The count goes up on every call, even while already in the foreground, so each call must
        // be matched by one releaseForegroundNotification.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Gives back one hold; clamping at zero means an extra release cannot push the count negative.
     * Example: two downloads running give a count of 2; the first release leaves 1 and the
     * foreground stays, the second reaches 0, saves any unsaved changes and removes the
     * notification.
     */
    private void releaseForegroundNotification() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Null or empty keys are ignored; a non-null map replaces any map under that key and a null
     * map removes the entry.
     */
    public static void registerCache(String key, AudioCacheMap map) {
        if (key != null && key.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }

            if (caches != null) {
                if (map != null) {
                    caches.put(key, map);
                }
                else {
                    caches.remove(key);
                }
            }
        }
    }

    /**
     * Null when the key is null or empty, when nothing has been registered yet, or when no map is
     * stored under the key.
     */
    public static AudioCacheMap findCache(String key) {
        return (key != null && key.length() > 0 && caches != null) ? caches.get(key) : null;
    }

    /**
     * Stores true under the prefixed key; apply writes asynchronously, so the flag is visible in
     * memory at once but may reach disk later.
     */
    private static void markNotFound(Context context, String key) {
        if (key != null && key.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(NOT_FOUND_PREFIX + key, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Saves the current map under the given name, which need not be currentFileName.
     */
    private void saveCache(String filename) {
        startSaver(filename, currentCache);
    }

    /**
     * Does nothing for an empty or null name, a null map, or a name whose save is already running.
     * A save for a different name still starts while another runs, and savingFileName then tracks
     * only the newest one.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The map is registered under the name before the saver starts, since the intent
            // carries only the file name.
            registerCache(filename, map);
            intent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
            savingFileName = filename;
            // The start time, not the finish time, later becomes lastSaveTime, so changes made
            // during the save remain unsaved.
            saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    final void startLoader(String filename) {
        // A repeated request for the file already loading is dropped, so at most one load per name
        // is tracked.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
            loadingFileName = filename;
            startService(intent);

            // A queued load for this file is now running, so it must not be started again when the
            // current save ends.
            if (filename.equals(queuedFileName)) {
                queuedFileName = "";
            }
        }
    }

    /**
     * With no registered map for filename, a fresh empty map (with merge set, the map in use) is
     * registered and a load is started, and the file becomes current at once. With a registered
     * map, it takes over both listeners.
     * With merge set, it also absorbs the map in use first, unless the two are the same object.
     */
    private void switchCache(String filename, boolean merge) {
        // A map found in the registry was registered earlier, either by a previous switch or
        // selectCache, or while its save or load was set up.
        AudioCacheMap newCache = findCache(filename);
        if (newCache == null) {
            // With merge set and a current map present, that same object is registered under the
            // new name instead of being replaced, so items added before a file was chosen are
            // kept.
            if (!merge || currentCache == null) {
                currentCache = new AudioCacheMap(getCacheCapacity(), deleteListener);
            }
            // The listener is reattached because a map reused with merge may come from an earlier
            // call that left other listeners on it.
            currentCache.statusListener = statusListener;
            registerCache(filename, currentCache);

            // The load runs after registration; when LOADED arrives for this file while it is
            // still current, the loader receiver calls switchCache again, which then takes the
            // registered-map branch.
            startLoader(filename);
        }
        else {
            newCache.deleteListener = deleteListener;
            newCache.statusListener = statusListener;
            // Merging only between distinct objects keeps a map from merging into itself when the
            // registered map is already current.
            if (merge && currentCache != null && newCache != currentCache) {
                newCache.mergeFrom(currentCache);
            }

            currentCache = newCache;
        }

        currentFileName = filename;
    }

    /**
     * ArraySet keeps one entry per key, so marking the same key twice is harmless.
     */
    private void markPending(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }

        pendingDownloads.add(key);
    }

    /**
     * False for a null key and whenever no downloads are pending.
     */
    final boolean isPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /**
     * Both times start at 0, so nothing counts as changed until a status change occurs.
     * lastSaveTime is set when SAVED arrives, to the time that save started.
     */
    private boolean hasUnsavedChanges() {
        // Example: a save starts at 4000 and a status change happens at 4500; when SAVED arrives,
        // lastSaveTime becomes 4000, and 4500 > 4000 keeps this true.
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Saves under currentFileName, so with no file selected startSaver's empty-name check makes
     * this do nothing.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFileName, currentCache);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before the receivers below are registered and before any broadcast helper
        // runs.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8; below that the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            // Low importance with no badge, lights or vibration keeps the ongoing download
            // notification quiet, and it is hidden on the lock screen.
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The instance initializer has already built a map, so this replaces it only when it is
        // null or is the shared AudioCacheMap.EMPTY object.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getCacheCapacity(), deleteListener);
        }

        // Without this listener, status changes would not stamp lastChangeTime, and
        // hasUnsavedChanges would stay false.
        currentCache.statusListener = statusListener;

        // Each receiver is created and registered once; onDestroy unregisters it and sets the
        // field back to null.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Tracking starts empty only once the receiver that clears it is in place.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        // Receives results for downloads whose item was filed into a cache file other than the
        // current one.
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder built around this service, giving bound clients the public
        // methods directly.
        return new LocalBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind instead of onBind when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so no late result broadcast touches the map while it is
        // being detached.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Runs before currentCache is cleared; a save started here registers the map in the static
        // registry, so the saver can still reach it after the service is gone.
        saveIfChanged();

        if (currentCache != null) {
            // The map may stay reachable through the registry, so its callbacks into this
            // destroyed service are cut.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every action arrives as a plain intent; unknown actions fall through to the return.
        final String action = intent.getAction();

        if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.START")) {
            // starting the service is all this action does
        }
        else if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current file; if both are empty,
            // startSaver drops the request.
            if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }

            // With ONLY_IF_CHANGED set, the save is skipped when nothing changed since the last
            // completed save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        }
        else if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
            // Same fallback as for SAVE_CACHE; startLoader ignores the request when no name
            // results.
            if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }

            startLoader(filename);
        }
        else if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.SET_ITEM")) {
            // not handled here
        }
        else if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.DOWNLOAD")) {
            // OVERWRITE and AUTOPLAY default to false, and a missing AUTOPLAY_INTENT passes null.
            startDownload(intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI"),
                    intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY_INTENT"));
        }
        else if (action.equals("com.zenrifen.mejordemusicafunk.AudioCache.action.DELETE")) {
            // The result of deleteCached is not passed back; outcomes arrive as DELETED or ERROR
            // broadcasts.
            deleteCached(intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI"));
        }

        // START_NOT_STICKY tells Android not to recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void setStatusListener(AudioCacheCallbacks.StatusListener listener) {
        // One listener at a time; each call replaces the previous one, and null stops forwarding.
        this.listener = listener;
    }

    /**
     * Item setters change only the current map and do nothing when there is none; status changes
     * reach statusListener through the map.
     */
    public final void setItemStatus(String filename, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setStatus(filename, status);
        }
    }

    public final void setItemPriority(String filename, int priority) {
        if (currentCache != null) {
            currentCache.setPriority(filename, priority);
        }
    }

    /**
     * The pinned flag is stored as the map's downloaded flag for the item.
     */
    public final void setItemPinned(String filename, boolean pinned) {
        if (currentCache != null) {
            currentCache.setDownloaded(filename, pinned);
        }
    }

    public final void setItemStatusWithValue(String filename, int value, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setStatusWithValue(filename, value, status);
        }
    }

    public final void selectCache(String filename) {
        // Three cases follow: the same file is a no-op; with no file selected yet, the unnamed map
        // is merged into the chosen one; otherwise the current map is saved under its own name
        // first. Example: current file a, select b: a is saved, then switchCache(b, false) either
        // takes a registered map for b or starts with an empty map and loads b.
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFileName)) {
                    return;
                }

                if (currentFileName == null || currentFileName.length() <= 0) {
                    switchCache(filename, true);
                    return;
                }

                registerCache(currentFileName, currentCache);
                saveCache(currentFileName);
            }

            // Also reached with no current map, which skips the save.
            switchCache(filename, false);
        }
    }

    /**
     * Starts a special load of another cache file whose result is merged with the current map and
     * whose file is then deleted by the loader receiver. Files already marked not found, and the
     * current file itself, are skipped, so each old file is only absorbed once.
     */
    public final void mergeAndDelete(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean(NOT_FOUND_PREFIX + filename, false);
                }
            }

            // loadingFileName is not set here, so this load does not block or replace a normal
            // load.
            if (!notFound && !filename.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * The getters answer from the current map and fall back to an empty string, false or
     * CacheItem.empty() when there is none.
     */
    public final String getCacheDirectory() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        else {
            return "";
        }
    }

    public final boolean containsItem(String filename) {
        if (currentCache != null) {
            return currentCache.contains(filename);
        }
        else {
            return false;
        }
    }

    public final CacheItem getItem(String filename) {
        if (currentCache != null) {
            return currentCache.getEntry(filename);
        }
        else {
            return CacheItem.empty();
        }
    }

    public final String getCachedPath(String key) {
        if (currentCache != null) {
            return currentCache.getPath(key);
        }
        else {
            return "";
        }
    }

    public final String getItemFile(String key) {
        if (currentCache != null) {
            return currentCache.getFile(key);
        }
        else {
            return "";
        }
    }

    /**
     * True only when the current map flags the item as downloaded; whether the file still exists
     * is not checked here.
     */
    public final boolean isCached(String key) {
        if (currentCache != null) {
            return currentCache.isDownloaded(key);
        }
        else {
            return false;
        }
    }

    /**
     * Plain download: no overwrite, no autoplay, no autoplay intent.
     */
    public final boolean download(String key) {
        return startDownload(key, false, false, null);
    }

    public final boolean startDownload(String key, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        // A key already pending returns true without taking another foreground hold, so repeated
        // requests do not raise activeDownloads.
        if (isPending(key)) {
            return true;
        }

        // Foreground is entered before the cache and network checks. Every call that gets past the
        // pending check raises activeDownloads, and calls that then return early give it back.
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        startForegroundNotification(notification);

        if (currentCache != null && key != null && key.length() > 0) {
            // A file recorded as downloaded but missing from disk falls through to a new download
            // instead of being reported as cached.
            if (!overwrite && currentCache.isDownloaded(key)) {
                String path = currentCache.getPath(key);
                File file = new File(path);
                if (file.exists()) {
                    currentCache.setStatus(key, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(key, path);
                    releaseForegroundNotification();
                    return true;
                }
            }

            // Without a network, or with a null or empty key or no map, the hold taken above is
            // released and false is returned.
            if (NetworkUtils.isAvailable()) {
                // QUEUED is set before the download service starts, so a cancelDownload made right
                // away already finds a cancellable status.
                currentCache.setStatus(key, CacheItem.CacheState.QUEUED);

                File dir = new File(currentCache.getDirectory());
                // The result of mkdirs is not checked; an existing directory is fine.
                dir.mkdirs();

                // A new file name is stored on the item before the path is read for TO_PATH.
                String filename = currentCache.createFilename(key);
                currentCache.setFilename(key, filename);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH", currentCache.getPath(key));
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY", autoPlay);
                // Tags the download with the cache file current now; the receiver compares this
                // with currentFileName later to decide whether the result belongs to the current
                // map or must go to the updater.
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.AUDIO_CACHE_FILENAME", currentFileName);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoPlayIntent != null) {
                    intent.putExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY_INTENT", autoPlayIntent);
                }
                // The downloader always gets false here; the overwrite argument only affects the
                // already-in-cache check above.
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // HTML responses are refused alongside the audio-only Accept header.
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.zenrifen.mejordemusicafunk.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                startService(intent);
                // Marked pending after the service starts, so a second request for the key returns
                // early and the download's result releases the one hold it took.
                markPending(key);
                return true;
            }
        }

        releaseForegroundNotification();
        return false;
    }

    public final void cancelDownload(String key) {
        // Only QUEUED or DOWNLOADING items can be cancelled; the outcome comes back as a CANCELLED
        // broadcast, whose handler releases the foreground hold.
        if (currentCache != null && key != null && key.length() > 0) {
            CacheItem.CacheState status = currentCache.getStatus(key);
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.zenrifen.mejordemusicafunk.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.zenrifen.mejordemusicafunk.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    public final boolean deleteCached(String key) {
        if (currentCache != null) {
            // The item must be flagged downloaded and a network must be available, otherwise false
            // is returned and nothing changes.
            if (key != null && key.length() > 0 && NetworkUtils.isAvailable() && currentCache.isDownloaded(key)) {
                final String path = currentCache.getPath(key);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The file is deleted asynchronously, and this method returns true before
                        // the deletion finishes; the callback sets the flags and broadcasts the
                        // outcome.
                        FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    currentCache.setDownloaded(key, false);
                                    currentCache.setStatus(key, CacheItem.CacheState.READY);
                                    broadcastDeleted(key, path);
                                }
                                else {
                                    broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        deleter.execute(path);
                    }
                    else {
                        // A file already gone only has its flags reset, with no DELETED broadcast.
                        currentCache.setDownloaded(key, false);
                        currentCache.setStatus(key, CacheItem.CacheState.READY);
                    }
                }

                // True once the checks pass, even when the path is empty and nothing was done.
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each FileDownloader result onto the current map. A result is handled when it is tagged
     * with the current file, or when the current map holds the key even though it was tagged with
     * another file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.AUDIO_CACHE_FILENAME");
            // Results started under another cache file have isCurrent false and are applied only
            // through the key check or the updater.
            boolean isCurrent = filename != null && filename.equals(currentFileName);
            if ("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI");
                if (key != null && key.length() > 0 && (isCurrent || currentCache.contains(key))) {
                    String path = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH");

                    currentCache.setStatus(key, CacheItem.CacheState.DOWNLOADING);

                    // Marking pending here makes the later DOWNLOADED, CANCELLED or ERROR for this
                    // key release a foreground hold.
                    markPending(key);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.DOWNLOADING");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI", key);
                    broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            if ("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || currentCache.contains(key)) {
                        String path = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH");

                        // The downloaded flag is set before the status, so listeners reacting to
                        // DOWNLOADED already see the item as downloaded.
                        currentCache.setDownloaded(key, true);
                        currentCache.setStatus(key, CacheItem.CacheState.DOWNLOADED);

                        boolean autoPlay = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    // A cancelled autoplay intent is ignored; the download still
                                    // counts as done.
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // only downloads counted by this service release the foreground state
                        boolean counted = isCurrent || isPending(key);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                // The set goes back to null when empty, matching how isPending and
                                // markPending treat it.
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        // Released after the DOWNLOADED broadcast, since the release may stop the
                        // foreground and start a save.
                        if (counted) {
                            releaseForegroundNotification();
                        }
                    }

                    // the download belongs to another cache file, let the updater record it there
                    if (!isCurrent) {
                        String path = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH");
                        // All four values must be present; otherwise the result is not recorded in
                        // its own file.
                        if (filename != null && !filename.isEmpty() && key != null && !key.isEmpty() && path != null && !path.isEmpty()) {
                            Intent updateIntent = new Intent("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Copies every downloader extra, such as AUTOPLAY and
                                // AUTOPLAY_INTENT, onto the updater intent, then sets the file,
                                // key and path.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.AUDIO_CACHE_FILENAME", filename);
                            updateIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.KEY", key);
                            updateIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.PATH", path);
                            // A result tagged with another file whose key is also in the current
                            // map updates both: the current map above and its own file here.
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || currentCache.contains(key)) {
                        long progress = intent.getLongExtra("com.zenrifen.mejordemusicafunk.extra.PROGRESS_BYTES", 0L);
                        long max = intent.getLongExtra("com.zenrifen.mejordemusicafunk.extra.TOTAL_BYTES", 0L);
                        String path = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.TO_PATH");
                        String filePart = "";

                        if (path != null) {
                            // Keeps the text after the last slash, or after the last backslash if
                            // there is none. Example: a path ending in /music/track.mp3 shows
                            // track.mp3; a path with no separator is shown whole.
                            int ix = path.lastIndexOf('/');
                            if (ix < 0) {
                                ix = path.lastIndexOf('\\');
                            }
                            if (ix >= 0) {
                                filePart = path.substring(ix + 1);
                            }
                            else {
                                filePart = path;
                            }
                        }

                        Notification notification = getNotificationBuilder()
                                .setContentText(filePart)
                                .setProgress((int)max, (int)progress, false)
                                .build();
                        // Uses the same id as startForeground, so this replaces the foreground
                        // notification instead of adding another one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || currentCache.contains(key)) {
                        // The status changes for any owned result, but the foreground hold is
                        // given back only for downloads this service counted.
                        currentCache.setStatus(key, CacheItem.CacheState.CANCELLED);
                        if (isCurrent || isPending(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            releaseForegroundNotification();
                        }
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrent || currentCache.contains(key)) {
                        // The status is set to ERROR before the broadcast, so receivers reading
                        // the item already see the failure.
                        currentCache.setStatus(key, CacheItem.CacheState.ERROR);

                        String error = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.ERROR_MESSAGE");
                        // An empty or missing message sends the generic error broadcast instead.
                        if (error != null && error.length() > 0) {
                            broadcastErrorMessage(key, error);
                        }
                        else {
                            broadcastError();
                        }

                        if (isCurrent || isPending(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            releaseForegroundNotification();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles saver results only for the save being tracked; results for an older save replaced by
     * a newer one are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // The start time of the save marks what it covered, so hasUnsavedChanges still
                    // sees changes made while it was running.
                    lastSaveTime = saveStartTime;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcastIntent);

                    savingFileName = "";
                    // The save slot is free now, so a load queued behind it may start.
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                // A cancelled save leaves lastSaveTime as it was, so the changes it would have
                // written still count as unsaved.
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);

                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                // A failed save leaves lastSaveTime unchanged as well, so a later saveIfChanged
                // tries again.
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // Merge-and-delete loads come from mergeAndDelete and are handled apart from
                    // loads of the current file.
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean valid = filename.length() > 0 && !filename.equals(currentFileName);
                        if (valid) {
                            // The loaded map is looked up in the registry under the old file name;
                            // when none is found, nothing happens.
                            AudioCacheMap newCache = findCache(filename);
                            if (newCache != null) {
                                // take over the loaded cache under the current file name and drop the old file
                                newCache.deleteListener = deleteListener;
                                newCache.statusListener = statusListener;

                                // Items in the current map are merged into the loaded map, which
                                // then becomes current.
                                if (newCache != currentCache && currentCache != null) {
                                    newCache.mergeFrom(currentCache);
                                }

                                currentCache = newCache;
                                // Registered under the current file name so later saves and
                                // lookups find the merged map.
                                registerCache(currentFileName, currentCache);

                                // The old file sits in the app's private files directory; it is
                                // deleted asynchronously and the outcome is ignored.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();

                                if (file.exists()) {
                                    FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                        }
                                    });
                                    deleter.execute(path);
                                }

                                // Marking it not found makes later mergeAndDelete calls skip this
                                // file.
                                markNotFound(AudioCacheService.this, filename);

                                // The old name is dropped from the registry so the map is
                                // reachable only under the current file.
                                if (filename != null && filename.length() > 0 && caches != null) {
                                    caches.remove(filename);
                                }
                                // Counts the merge as a change, so the next saveIfChanged writes
                                // the merged map.
                                lastChangeTime = System.currentTimeMillis();

                                // The LOADED broadcast names the old, absorbed file, not the
                                // current one.
                                broadcastLoaded(filename);
                            }
                        }
                    }

                    else {
                        // A load for a file that is no longer current is not adopted; its map
                        // stays in the registry, and the next switchCache to that file picks it
                        // up.
                        if (filename.equals(currentFileName)) {
                            // With merge set, items added to the map in use while the load ran are
                            // merged into the loaded map.
                            switchCache(filename, true);

                            if (filename.equals(queuedFileName)) {
                                queuedFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);
                        }

                        // The load is over whether or not its file is still current.
                        if (filename.equals(loadingFileName)) {
                            loadingFileName = "";
                        }
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.MERGE_AND_DELETE", false);
                // For a merge-and-delete load, a missing file is only marked so it is not tried
                // again; no error is broadcast.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.MERGE_AND_DELETE", false);
                // Errors from merge-and-delete loads are dropped, and other errors count only for
                // the tracked load.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results. For a download tagged with another file whose key is not
     * in the current map, the DOWNLOADED handler leaves the pending entry alone, so the foreground
     * hold is given back here.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.PATH");

                    boolean autoPlay = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // The autoplay intent arrives here because the downloader extras were
                        // copied onto the updater intent.
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.zenrifen.mejordemusicafunk.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // A key still pending means this service counted the download and the
                    // downloader receiver did not release it.
                    boolean inCurrent = isPending(key);
                    if (inCurrent) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        releaseForegroundNotification();
                    }
                    else {
                        // The download is announced either way; only the release of the hold
                        // depends on the pending state.
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.KEY");
                if (key != null && key.length() > 0) {
                    // A cancelled or failed update still gives back a counted hold, so the service
                    // does not stay in the foreground.
                    boolean inCurrent = isPending(key);
                    if (inCurrent) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        releaseForegroundNotification();
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.zenrifen.mejordemusicafunk.extra.KEY");
                if (key != null && key.length() > 0) {
                    boolean inCurrent = isPending(key);
                    if (inCurrent) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        releaseForegroundNotification();
                    }
                }
            }
        }
    }

    /**
     * Given to every map this service creates or adopts; each deletion reported by a map becomes a
     * DELETED broadcast or an error naming the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            }
            else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Attached to every map this service creates or adopts. Each change stamps lastChangeTime,
     * broadcasts the status by enum name with the key in FILE, and then informs the outside
     * listener.
     */
    private AudioCacheCallbacks.StatusListener statusListener = new AudioCacheCallbacks.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheState itemStatus) {
            lastChangeTime = System.currentTimeMillis();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.STATUS_CHANGE");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.STATUS", itemStatus.name());
            broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.extra.FILE", key);
            broadcastManager.sendBroadcast(broadcastIntent);

            if (listener != null) {
                listener.onStatusChanged(key, itemStatus);
            }
        }
    };

    {
        // Runs before the constructor body and onCreate; it follows the listener fields, and
        // because field initializers run in text order, deleteListener is already assigned when
        // the map gets it.
        currentCache = new AudioCacheMap(getCacheCapacity(), deleteListener);
    }

}
