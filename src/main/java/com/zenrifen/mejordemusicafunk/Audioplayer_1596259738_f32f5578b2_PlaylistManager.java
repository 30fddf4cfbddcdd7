/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and announces each outcome through LocalBroadcastManager. Every step is also written as a
 * PlaylistStatus name to shared preferences, so the static helpers (readStatus, isExpanding and
 * the others) can check progress from any context without a service instance. The playlist that is
 * loaded or expanded goes into a static field that outlives any one service instance, and EXPAND
 * and SAVE work on that field, so a load or setLoadedPlaylist must come first. CANCEL is handled
 * on the main thread in onStartCommand, which sets flags that the worker checks.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_f32f5578b2_PlaylistManager extends IntentService {
    /**
     * Returned as it is by getPackagePrefix; nothing in this class builds action or extra names
     * from it.
     */
    private static final String PACKAGE_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.";
    /**
     * Name of the shared preferences file that holds the persisted status; PREFERENCE_KEY_STATUS
     * is the only key written to it.
     */
    private static final String PREFERENCE_KEY = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager";
    private static final String PREFERENCE_KEY_STATUS = "STATUS";

    /**
     * Actions this service accepts; only createLoadIntent builds one here, so intents for the
     * other actions have to be built elsewhere with these strings.
     */
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.action.CANCEL";

    /**
     * Actions of the local broadcasts that report results; all of them are sent with
     * CATEGORY_DEFAULT.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f32f5578b2.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Set in onCreate; every broadcast helper depends on it, so no broadcast can be sent before
     * the service is created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Marked volatile because the worker thread assigns these in onHandleIntent, while
     * onStartCommand and onDestroy read them and cancel through them on the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;
    private volatile boolean cancelled;

    /**
     * Static, so it lasts across service instances; EXPAND reads it and replaces it, and SAVE
     * writes it to a file.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1596259738_f32f5578b2_PlaylistManager() {
        super("Audioplayer_1596259738_f32f5578b2_PlaylistManager");
        // Only the in-memory field starts as UNKNOWN; the persisted status keeps its last value
        // until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes loadPlaylist accept a saved playlist however old it is; the 86400000 ms
     * (24 h) default in onHandleIntent applies only to LOAD intents that lack this extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_f32f5578b2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the load finished and the file is young enough, e.g. started at 10,000
     * with savedAt 4,000 gives age 6,000, which passes a 10,000 max but marks STALE under a 5,000
     * max. A negative age (savedAt later than the start) is rejected unless maxAgeMillis <= 0. If
     * the loader is cancelled or fails without throwing, the status is not changed here and stays
     * whatever the caller set. FileNotFoundException has to be caught before IOException because
     * it is a subclass of it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long timeStarted = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = timeStarted - loader.savedAt;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus from any service instance. If
     * the key is missing it returns UNKNOWN; if the stored string is not a PlaylistStatus
     * constant, valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFERENCE_KEY_STATUS)) {
                result = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE requests will use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * broadcastError starts out true and is cleared only after save returns, so a null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast
     * carrying the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean broadcastError = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastError = false;

                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (broadcastError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory field that broadcasts report and the persisted copy that the static
     * helpers read; callers set the status before broadcasting so receivers see the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFERENCE_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call right after setStatus already
                // sees the new value; its boolean result is not checked.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the current field, so setStatus must run before this to report the
     * right reason; null filename or id extras are left out.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns a value indicating whether or not the PlaylistManager service is currently
     * asynchronously expanding a playlist.
     * @return True if {@link Audioplayer_1596259738_f32f5578b2_PlaylistManager} is in the process of asynchronously
     * expanding a playlist; otherwise, false.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result;
        // Uses the persisted status, not the field, so this works from callers that have no
        // service instance.
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case EXPANDING:
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result;
        // True only for LOADING and EXPANDING; every other status, including UNKNOWN, gives false.
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case LOADING:
            case EXPANDING:
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result;
        // True only for SAVING and EXPANDING; an expand started with save-after-expanding counts
        // as EXPANDING until its save begins.
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case SAVING:
            case EXPANDING:
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left to finish writing; otherwise a pending or running load
        // is marked cancelled. A running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent at a time, so loads, expands
        // and saves never overlap within an instance.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so a missing or empty
                // filename moves LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked first: the flag set by onStartCommand, the loader
                    // state set there or in onDestroy, and the state of any expander in this
                    // instance. It wins even if a playlist was returned.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before the broadcast, so a receiver that
                            // calls getLoadedPlaylist gets this playlist.
                            loadedPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING, or
                        // still LOADING when the loader reported failure without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works only from loadedPlaylist; if none is set, the status ends as
                // ERROR_EXPANDING and the error broadcast carries no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist source = loadedPlaylist;
                String playlistId = null;

                if (source != null) {
                    playlistId = source.id;
                    // Each missing extra defaults to 0, which is not a valid resource id, so
                    // callers must supply all four array ids before getStringArray reads them.
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string turns saving off; a null filename with the flag set
                    // still calls savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before expansion starts ends the request here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the source id and title, and the other metadata
                            // is copied so the expanded playlist keeps the source's identity.
                            expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);

                                expander.description = source.description;
                                expander.author = source.author;
                                expander.imageUrl = source.imageUrl;
                                expander.category = source.category;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked again after expand returns, because onStartCommand or onDestroy can
                    // cancel the expander while it runs.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist means a later SAVE, or the save below,
                            // writes the expanded version.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast, so receivers first see EXPANDED and
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds; if nothing has been loaded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread even while the worker is busy, so a cancel takes effect at once
        // instead of waiting in the queue. The cancelled flag is never reset, so later requests in
        // the same instance also report cancellation.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // The base class still queues every intent, CANCEL included, and onHandleIntent takes no
        // action for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
