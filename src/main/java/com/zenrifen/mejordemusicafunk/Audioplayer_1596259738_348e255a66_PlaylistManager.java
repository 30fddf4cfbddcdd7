/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one request at a
 * time, and reports each outcome through local broadcasts. Progress is kept in the status field,
 * and every change is also written to SharedPreferences so other components can query it through
 * readStatus and the is* helpers. The static loadedPlaylist is the shared result: a successful
 * load or expand sets it, and expand and save read it, so they depend on an earlier load or on
 * setLoadedPlaylist. Cancel intents are handled in onStartCommand on the main thread, which flags
 * the loader and expander that the worker is using.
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

public class Audioplayer_1596259738_348e255a66_PlaylistManager extends IntentService {
    /**
     * Set in onCreate; every send* method depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the last value passed to setStatus. It is volatile because onDestroy reads it on the
     * main thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by loadPlaylist and savePlaylist. onStartCommand and onDestroy mark it cancelled
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand; nothing in this class clears it.
     */
    private volatile boolean cancelled;

    /**
     * Shared across service instances. Written by sendLoaded, sendExpanded and setLoadedPlaylist,
     * and read by the expand and save branches.
     */
    private static Playlist loadedPlaylist;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any file work, so isLoadingOrExpanding reports true
                // while the load runs.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // This default applies only when the extra is absent. createLoadIntent passes 0,
                // which turns off the age check in loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty name fails without creating a loader. sendError adds the
                // filename extra only when the name is not null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after loading returns and overrides any playlist it
                    // produced, replacing the status set by loadPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    } else {
                        // When the playlist is null, the status sent is whatever loadPlaylist
                        // left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
                        // failed without throwing.
                        if (playlist != null) {
                            sendLoaded(filename, playlist);
                        } else {
                            sendNotLoaded(filename);
                        }
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so the rest of the expansion uses this snapshot.
                Playlist existingPlaylist = loadedPlaylist;
                if (existingPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                } else {
                    boolean saveAfterExpanding = false;
                    String filename = null;
                    Playlist playlist = null;

                    // Kept so the error broadcasts after expansion can name the playlist.
                    String playlistId = existingPlaylist.id;

                    // Each resource id is 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty name. savePlaylist separately rejects
                    // a null name.
                    saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before expansion starts returns early, before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, existingPlaylist.id);
                        return;
                    } else {
                        Resources rsrcs = getResources();
                        if (rsrcs != null) {
                            // Stored in the field so a cancel request can stop this expander while
                            // expand runs.
                            expander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.title);
                            if (expander != null) {
                                String[] files = rsrcs.getStringArray(filesResId);
                                String[] titles = rsrcs.getStringArray(titlesResId);
                                String[] descriptions = rsrcs.getStringArray(descriptionsResId);
                                String[] trackTypes = rsrcs.getStringArray(trackTypesResId);
                                // The existing playlist's metadata is copied so the expanded
                                // playlist keeps it.
                                expander.author = existingPlaylist.author;
                                expander.category = existingPlaylist.category;
                                expander.description = existingPlaylist.description;
                                expander.imageUrl = existingPlaylist.imageUrl;
                                // If getResources returned null, playlist stays null and the
                                // branch below reports ERROR_EXPANDING.
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during expand wins over any playlist it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            // The order here is: status, then AudioService, then the broadcast
                            // (which also replaces loadedPlaylist), then the optional save of the
                            // new playlist.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            sendExpanded(playlist);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist currently holds. A null playlist or an empty name
                // ends in ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it is queued. A cancel
     * therefore reaches a load or expand already in progress instead of waiting behind it. The
     * cancel intent is still passed to super, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the data is not
     * too old. The status is set on every path except a failure without an exception.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Stored in the field before load starts, so a cancel request can mark it while it runs.
        Playlist.PlaylistLoader ldr = loader = new Playlist.PlaylistLoader();
        if(ldr != null) {
            PlaylistStatus problem = null;
            try {
                // now is taken before loading, so time spent reading the file does not add to the
                // age.
                long now = System.currentTimeMillis(), age;
                loader.load(this, filename);
                if (loader.isCancelled() || (loader.hasFailed())) {
                    ;
                } else {
                    long lastModified = loader.savedAt;
                    age = now - lastModified;

                    // Example: with maxAge 1000 and savedAt 1500 ms before now, age is 1500, which
                    // exceeds 1000, so the result is STALE and null. A negative age (savedAt in
                    // the future) is also stale. A maxAge of 0 or less skips this check.
                    if(maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException fnf) {
                problem = PlaylistStatus.NOT_FOUND;
            } catch (IOException io) {
                io.printStackTrace();
                problem = PlaylistStatus.ERROR_LOADING;
            }
            // Status is set once after both catches, so both exception paths share one exit.
            if(problem != null) {
                setStatus(problem);
            }
        }

        return playlist;
    }

    private void sendNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BN_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Passes along the status left by loadPlaylist so receivers can tell why nothing loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each extra is added only when non-null. For example, an expand error carries a playlist id
     * but no filename.
     */
    private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BN_ERROR);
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

    private void sendLoaded(String filename, Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BN_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The shared playlist is set and AudioService is told before broadcasting, so
            // receivers that call getLoadedPlaylist see the new playlist.
            loadedPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendExpanded(Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BN_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Unlike sendLoaded, this does not notify AudioService; the expand branch does that
            // before calling here.
            loadedPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BN_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * On success it sets SAVED, broadcasts, and returns. A null playlist, a null or empty name, or
     * an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so onDestroy checks this saving loader rather than the
            // one used for loading.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSaved(filename);

                return;
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    public static String prefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_348e255a66.PlaylistManager.";
    }
    /**
     * The broadcast and action names share the prefix() string. The extras below use a different,
     * fixed prefix.
     */
    static final String BN_PLAYLIST_LOADED = prefix() + "broadcast.PLAYLIST_LOADED";
    static final String BN_PLAYLIST_NOT_LOADED = prefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BN_PLAYLIST_EXPANDED = prefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BN_PLAYLIST_SAVED = prefix() + "broadcast.PLAYLIST_SAVED";
    static final String BN_ERROR = prefix() + "broadcast.ERROR";

    private static final String ACTION_LOAD = prefix() + "action.LOAD";
    private static final String ACTION_EXPAND = prefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = prefix() + "action.CANCEL";

    private static final String ACTION_SAVE = prefix() + "action.SAVE";

    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences file that storeStatus writes and readStatus reads.
     */
    static final String PREFERENCES_FILENAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_348e255a66.PlaylistManager";
    static final String STATUS = "STATUS";

    /**
     * maxAge 0 makes the load accept a saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_348e255a66_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1596259738_348e255a66_PlaylistManager() {
        super("Audioplayer_1596259738_348e255a66_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so the write can finish. A pending or running
        // expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(expander != null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_1596259738_348e255a66_PlaylistManager.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value once setStatus returns.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus value) {
        status = value;
        storeStatus(Audioplayer_1596259738_348e255a66_PlaylistManager.STATUS, value);
    }

    /**
     * Returns UNKNOWN when no status was stored. Enum.valueOf throws if the stored name is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(Audioplayer_1596259738_348e255a66_PlaylistManager.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audioplayer_1596259738_348e255a66_PlaylistManager.STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1596259738_348e255a66_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // True only for the two in-progress states. Terminal states such as FRESH or ERROR_LOADING
        // return false.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist value) {
        loadedPlaylist = value;
    }

}
