/*
 * An IntentService that loads, expands and saves playlists on its worker thread and records every
 * step as a PlaylistStatus, both in a volatile field and in private SharedPreferences, so other
 * components can query progress through readStatus and the is... helpers. onHandleIntent
 * dispatches by action: load reads a file through Playlist.PlaylistLoader and checks its age,
 * expand builds a new playlist on top of the static currentPlaylist from four string-array
 * resources, and save writes currentPlaylist to a file. Results go out as local broadcasts and,
 * for load and expand, to AudioService. Cancel requests are acted on in onStartCommand on the main
 * thread, which sets the flag and loader or builder state that the worker checks after each long
 * step.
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

public class Audioplayer_1596259739_c5c64e1b04_PlaylistManager extends IntentService {
    // Preferences
    private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c5c64e1b04.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    // Actions
    private static final String ACTION_BASE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c5c64e1b04.PlaylistManager.action.";
    public static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    public static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";
    public static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    // Extras
    public static final String EXTRA_BASE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    /**
     * 86400000 ms is 24 hours, used as the load age limit when a load intent carries no max-age
     * extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    // Broadcasts
    private static final String BROADCAST_BASE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c5c64e1b04.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; expand and save read it, while a successful load
     * or expand replaces it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and set the loader's
     * state while the worker thread is inside load or save; the same field holds the loader for
     * both loading and saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Once set, no code here clears it, so later load or expand intents handled by the same
     * instance also take their cancelled branch.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596259739_c5c64e1b04_PlaylistManager() {
        super("Audioplayer_1596259739_c5c64e1b04_PlaylistManager");
    }

    /** Creates an Intent (with specified context) that when handled by
     * PlaylistManager will load the playlist stored in the specified
     * filename, regardless of the playlist's age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service; a max age of 0 makes loadPlaylist skip the age
        // check entirely.
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1596259739_c5c64e1b04_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Playlist doesn't expire
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /** Loads playlist from specified filename and timestamp. If playlist
     * timestamp is older than the maxAgeMillis, then this returns null.
     *
     * @param filename
     * @param maxAgeMillis - if non-zero, this is maximum acceptable age of playlist.
     * @return playlist, or null if it could not be loaded or is older than specified maximum age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // Save the system time when the loading started
                long loadStartTime = System.currentTimeMillis();

                // The loader is stored in the field before load runs, so a cancel arriving
                // meanwhile can mark it CANCELLED.
                loader.load(this, filename);
                // If the loader was cancelled or failed without throwing, no status is set and
                // null is returned, so the status stays LOADING as set by onHandleIntent, which
                // then checks for cancellation.
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    // get the time stamp stored with the playlist
                    long modTime = loader.savedAt;
                    // calculate the time elapsed from when we saved to when we read file, in millisecs
                    long ageMillis = loadStartTime - modTime;
                    // If the elapsed time is negative, or the
                    // maximum allowed age is exceeded, then don't use the loaded playlist
                    if (maxAgeMillis > 0 && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                        // Example: maxAgeMillis 86400000 and a playlist saved 2 hours before
                        // loading began gives ageMillis 7200000, which is accepted; 30 hours gives
                        // 108000000, which is STALE; a save time later than the start gives a
                        // negative age, also STALE.
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // Playlist age OK
                    loadedPlaylist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for a missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the persisted copy, so any context can check progress without a reference to the
     * running service; returns UNKNOWN when nothing has been stored yet, and valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getNamePrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Lets callers supply the playlist that a later expand or save intent works on.
     */
    static void setCurrentPlaylist(Playlist mCurrentPlaylist) {
        currentPlaylist = mCurrentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
     * without a playlist id; otherwise the playlist is wrapped in a new loader that replaces the
     * field, so onDestroy sees status SAVING and leaves it alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast that new playlist is saved
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the in-memory value, which broadcasts read, and the persisted value in step; commit
     * writes synchronously, so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status so receivers can tell which step failed, which is
     * why every caller sets the status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper
            context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Both helpers go by the persisted status, so they reflect the last value written even if no
     * service instance is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper
            context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method relies on it being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled
        if(status != PlaylistStatus.SAVING) {
            // The loader is cancelled by setting its state directly, while the expander below has
            // a cancel method.
            if(loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(builder != null && (builder.isPending() || builder.isRunning()) ) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // reports true as soon as handling starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to the 24-hour limit; createLoadIntent passes 0
                // instead to accept any age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after loading because a cancel can land while load runs; this also takes
                // in a builder left cancelled by an earlier expand.
                if(cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The broadcast carries whichever status loadPlaylist left: STALE, NOT_FOUND,
                // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                if(playlist == null) {
                    Intent intent1 = new Intent();
                    intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    intent1.putExtra(EXTRA_STATUS, status.name());
                    intent1.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(intent1);
                    return;
                }
                if(playlist != null) {
                    Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is updated before AudioService and receivers are told, so
                    // any of them calling getCurrentPlaylist gets the new playlist.
                    currentPlaylist = playlist;
                    // Hand the loaded playlist to the service
                    AudioService.onPlaylistLoaded(playlist);
                    intent2.putExtra(EXTRA_FILENAME, filename);
                    intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(intent2);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a current playlist; without one the result is ERROR_EXPANDING
                // with an error broadcast that has no playlist id.
                Playlist sourcePlaylist = currentPlaylist;
                if(sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    boolean savePlaylist = false;
                    // All four resource ids are needed: 0 names no resource, and getStringArray
                    // throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // By default, don't save after expanding
                    if(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        savePlaylist = true;
                    }
                    Playlist playlist = null;
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if(resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // mid-build; the source playlist's cache flags, metadata policy and
                            // cached state are copied so the expanded playlist keeps them.
                            builder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if(builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);
                                Playlist.PlaylistExpander expander = builder;
                                expander.metadataCacheEnabled = sourcePlaylist.metadataCacheEnabled;
                                expander.playlistCacheEnabled = sourcePlaylist.playlistCacheEnabled;
                                expander.inBuiltMetadataPolicy = sourcePlaylist.inBuiltMetadataPolicy;
                                expander.cached = sourcePlaylist.cached;
                                playlist = expander.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Checked after build returns because a cancel may have arrived while
                    // expanding.
                    if(builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if(playlist != null) {
                        // EXPANDED is set before the broadcast, and an optional save afterwards
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Send playlist to service
                        AudioService.onPlaylistExpanded(playlist);
                        // Broadcast expanded playlist
                        if(playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }
                        if(savePlaylist) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment, as left by the last load,
                // expand or setCurrentPlaylist.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(builder != null) {
                    builder.cancel();
                }
                // Stopping leads to onDestroy, which cancels any loader or expander still pending
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
