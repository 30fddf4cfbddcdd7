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

/**
 * Handles LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. CANCEL
 * is acted on in onStartCommand on the main thread, so it can reach a request that is already
 * running. Every outcome is stored as a PlaylistStatus and reported by local broadcast.
 */
public class PlaylistManager extends IntentService {
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.Expander expander;
    /**
     * Set only by CANCEL and never cleared, so every later EXPAND or LOAD handled by this instance
     * reports as cancelled.
     */
    private volatile boolean cancelled;
    
    private LocalBroadcastManager broadcastManager;

    private static final String LOAD_ACTION =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager.action.LOAD";
    private static final String SAVE_ACTION =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager.action.SAVE";
    private static final String EXPAND_ACTION =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager.action.EXPAND";
    private static final String CANCEL_ACTION = 
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    /*
     * Broadcast actions sent to report the outcome of a request.
     */
    private static final String PLAYLIST_LOADED_BCAST =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_EXPANDED_BCAST =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_NOT_LOADED_BCAST =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String PLAYLIST_SAVED_BCAST =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    private static final String ERROR_BCAST =
            getActionPrefix() + "broadcast.ERROR";

    /*
     * Shared preference name and keys.
     */
    private static final String PREF_NAME =
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /*
     * Playlist most recently loaded or expanded.
     */
    private static Playlist loadedPlaylist;

    /**
     * Broadcast actions are this prefix followed by "broadcast." and the event name, as in
     * PLAYLIST_LOADED_BCAST.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_7d811aa671.PlaylistManager.";
    }

    public PlaylistManager() {
        // Name given to the IntentService worker thread.
        super("Audioplayer_1596259738_7d811aa671_PlaylistManager");
    }

    /**
     * Remember the status of the most recent playlist save or load.
     *
     * @param status last load/save status
     */
    private void setStatus(PlaylistStatus status) {
        // Keeps an in-memory copy for broadcasts and persists it so other components can read it
        // through readStatus().
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus() call right after sees the new
                // value. Blocking is acceptable because setStatus is only called on the worker
                // thread.
                editor.commit();
            }
        }
    }

    /**
     * Find the status of the most recent playlist save or load.
     *
     * @param attachedTo context (activity/service) associated with the remembered the status
     * @return last load/save status
     */
    static PlaylistStatus readStatus(ContextWrapper attachedTo) {
        PlaylistStatus returnThis = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = attachedTo.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            // setStatus stores status.name(), which valueOf maps back to the constant. An absent
            // key yields UNKNOWN.
            returnThis = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return returnThis;
    }

    /**
     * See if the PlaylistManager is currently in the process of expanding a Playlist.
     *
     * @param attachedTo context (activity/service) associated with the remembered the status
     * @return true or false
     */
    static boolean isExpanding(ContextWrapper attachedTo) {
        // The status is persisted, so this reports the last value written, which can come from an
        // earlier run of the service.
        return (readStatus(attachedTo) == PlaylistStatus.EXPANDING);
    }

    /**
     * See if the PlaylistManager is currently in the process of loading or expanding a Playlist.
     *
     * @param attachedTo context (activity/service) associated with the remembered the status
     * @return true or false
     */
    static boolean isLoadingOrExpanding(ContextWrapper attachedTo) {
        PlaylistStatus status = readStatus(attachedTo);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * See if the PlaylistManager is currently in the process of saving or expanding a Playlist.
     *
     * @param attachedTo context (activity/service) associated with the remembered the status
     * @return true or false
     */
    static boolean isSavingOrExpanding(ContextWrapper attachedTo) {
        PlaylistStatus status = readStatus(attachedTo);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Create an explicit Intent to ask the PlaylistManager to load a specific playlist. The
     * playlist is specified by its full filesystem name.
     *
     * @param context context can be used to construct/explicit Intent.
     * @param fullPath full filesystem name of the playlist to load
     * @return Intent that could be passed to Service.startService() to start loading a playlist
     */
    static Intent createLoadIntent(Context context, String fullPath) {
        Intent intent = new Intent(LOAD_ACTION, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fullPath);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Never expires
        return intent;
    }

    /**
     * Load a playlist - should be invoked on background thread (IntentService implicitly makes
     * sure this method gets into the worker thread). 
     *
     * @param fullFilename full filesystem name of the playlist to load  
     * @param maxAge Age beyond which playlist is considered stale (in milliseconds)
     * @return Playlist on success, null on failure
     */
    private Playlist loadPlaylist(String fullFilename, long maxAge) {
        Playlist returnThis = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before load, so the time spent loading is not added to the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fullFilename);
                // A failure sets ERROR_LOADING. A cancel leaves the status to onHandleIntent, which
                // reports it as CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) { if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING); return null; }
                long age = now - playlistFile.timestamp;
                // A maxAge of 0 or less turns the check off. A negative age, meaning a timestamp
                // ahead of the clock, counts as stale. Example: maxAge 86400000 and a file stamped
                // 25 hours ago gives age 90000000, so the status is STALE and null is returned.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    returnThis = playlistFile.read(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Must stay ahead of the IOException catch, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnThis;
    }

    /**
     * Save a playlist - MUST be invoked on background thread.
     *
     * @param loadedPlaylist previously loaded Playlist
     * @param fullFilename full filesystem name of the playlist to save
     */
    private void savePlaylist(Playlist loadedPlaylist, String fullFilename) {
        // Null or empty input fails at once with ERROR_SAVING and an error broadcast that carries
        // no playlist id.
        if (loadedPlaylist == null || fullFilename == null || "".equals(fullFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fullFilename, null);
            return;
        }
        // Must be set before playlistFile is replaced, so that onDestroy skips cancelling this
        // save.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistFile(loadedPlaylist);
        if (playlistFile == null) return;

        try {
            playlistFile.save(this, fullFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fullFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fullFilename, null);
        }
    }

    /**
     * Broadcast that a playlist has been saved to the given file.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast the current status together with the file and playlist involved, if known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the in-memory status, so callers must call setStatus before this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent reaches onHandleIntent, which uses
        // it for every broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread while the worker may still be inside a request. A load is
        // cancelled, but while status is SAVING the file is left alone so the save can run on.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isLoading() || playlistFile.isSaving()) {
                playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD is handled in the last else branch, EXPAND and SAVE in the inner ones. CANCEL
            // and unknown actions do nothing here.
            if (!LOAD_ACTION.equals(action)) {
                if (!EXPAND_ACTION.equals(action)) {
                    if (!SAVE_ACTION.equals(action)) {
                        if (CANCEL_ACTION.equals(action)) {
                            // Cancellation is handled in onStartCommand()
                        }
                    } else {
                        setStatus(PlaylistStatus.SAVING);
                        String file;
                        file = intent.getStringExtra(EXTRA_FILENAME);
                        // Saves the playlist most recently loaded or expanded. If there is none,
                        // savePlaylist reports ERROR_SAVING.
                        savePlaylist(loadedPlaylist, file);
                    }
                } else {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Local copy, so the whole expansion works on one playlist even if the static
                    // field is reassigned meanwhile.
                    Playlist loadedPlaylist = PlaylistManager.loadedPlaylist;
                    if (loadedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    } else {
                        int filesResId;
                        int titlesResId;
                        int descriptionsResId;
                        int trackTypesResId;
                        String outputFilename;
                        Playlist expandedPlaylist = null;
                        // A missing resource-id extra yields 0, and getStringArray(0) throws
                        // Resources.NotFoundException, so all four extras are required.
                        filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename passes this test, and savePlaylist then reports
                        // ERROR_SAVING. An empty filename turns saving off.
                        boolean savePlaylistAfterExpanding =
                                !"".equals(outputFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                                                 false);
                        // A CANCEL that arrived before expansion started skips the work entirely.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, loadedPlaylist.id);
                            return;
                        } else if (loadedPlaylist != null) {
                            // Expand playlist on background thread
                            Resources resources = getResources();
                            if (resources != null) {
                                this.expander =
                                        new Playlist.Expander(loadedPlaylist.id,
                                                           loadedPlaylist.name);
                                if (this.expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descs = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(trackTypesResId);
                                    this.expander.sourceId = loadedPlaylist.url;
                                    this.expander.sourceName = loadedPlaylist.path;
                                    this.expander.sourceType = loadedPlaylist.folder;
                                    this.expander.sourceFlags = loadedPlaylist.extra;
                                    expandedPlaylist =
                                            this.expander.expand(files, titles, descs, types).build();
                                }
                            }
                        }

                        // If IntentService has been cancelled, quit with appropriate message
                        if (this.expander != null && this.expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, loadedPlaylist.id);
                        } else if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, loadedPlaylist.id);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Pass the expanded playlist to the AudioService.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            
                            // Broadcast the id of the expanded playlist
                            if (expandedPlaylist != null) {
                                Intent outputIntent = new Intent();
                                outputIntent.setAction(PLAYLIST_EXPANDED_BCAST);
                                outputIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Remember the expanded playlist
                                PlaylistManager.loadedPlaylist = expandedPlaylist;

                                outputIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(outputIntent);
                            }

                            // Runs after the EXPANDED broadcast. The save then replaces EXPANDED
                            // with SAVED or ERROR_SAVING.
                            if (savePlaylistAfterExpanding) {
                                savePlaylist(expandedPlaylist, outputFilename);
                            }
                        }
                    }
                }
            } else {
                setStatus(PlaylistStatus.LOADING);
                String fullFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit (24 × 60 × 60 × 1000 = 86400000 ms).
                // createLoadIntent passes 0, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                        86400000L); // One day
                if (fullFilename == null || "".equals(fullFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fullFilename, null);
                } else {
                    Playlist loaded = loadPlaylist(fullFilename, maxAgeMillis);
                    // Cancellation wins over a successful read: even a loaded playlist is dropped
                    // and CANCELLED_LOADING is sent. An expander left cancelled by an earlier
                    // EXPAND also counts here.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fullFilename, null);
                    } else if (loaded != null) {
                        // Broadcast name and id of loaded playlist
                        if (loaded != null) {
                            Intent outputIntent = new Intent();
                            outputIntent.setAction(PLAYLIST_LOADED_BCAST);
                            outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
    
                            // Remember the loaded playlist.
                            PlaylistManager.loadedPlaylist = loaded;
                            // Pass the loaded playlist to the AudioService.
                            AudioService.onPlaylistLoaded(loaded);
    
                            outputIntent.putExtra(EXTRA_FILENAME, fullFilename);
                            outputIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
    
                            broadcastManager.sendBroadcast(outputIntent);
                        }
                    } else {
                        // Failed to load playlist. Broadcast status and name
                        Intent outputIntent = new Intent();
                        outputIntent.setAction(PLAYLIST_NOT_LOADED_BCAST);
                        outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why the load gave nothing: STALE, NOT_FOUND or
                        // ERROR_LOADING, the last also when the file failed without an exception.
                        outputIntent.putExtra(EXTRA_STATUS, status.name());
                        outputIntent.putExtra(EXTRA_FILENAME, fullFilename);
                        broadcastManager.sendBroadcast(outputIntent);
                    }
                }
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {            
            final String action = intent.getAction();

            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() leads to onDestroy, which also cancels any running expander.
                stopSelf();
            }
        }

        // Queues the intent for onHandleIntent. A CANCEL reaches it too and is ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so the playlist outlives individual service instances and is shared with callers
     * outside the service.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylistArg) {
        loadedPlaylist = loadedPlaylistArg;
    }
}
