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
 * Loads, expands and saves playlists on the service's worker thread so as to not block UI interaction.
 * All actions are started with intents, and results are sent as local broadcasts.
 * A running task can be cancelled with the {@link #ACTION_CANCEL} action.
 * Saves in preferences the {@link PlaylistStatus status} of last action.
 */
public class Audioplayer_1596259738_889fefddb8_PlaylistManager extends IntentService {

    /**
     * Prefix shared by every action and broadcast name here; getActionPrefix() exposes it so
     * receivers can match these actions.
     */
    private static final String INTENT_ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_889fefddb8.PlaylistManager.";

    /** Extra intent param for filename of source or target file. */
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    /** Intent action for loading a playlist from permanent storage. */
    private static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "action.LOAD";
    /** Extra boolean intent param to save resulting expanded playlist to permanent storage. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** Intent action for expansion on field-to-field basis. */
    private static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "action.EXPAND";
    /** Extra int. Android resource id of files for track references. */
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    /** Extra int. Android resource id of titles for track references. */
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    /** Extra int. Android resource id of descriptions for track references. **/
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Extra int. Android resource id of track types for track references. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Intent action for saving a playlist to permanent storage. */
    private static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "action.SAVE";
    /** Intent action for cancelling a load or expansion task. */
    private static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "action.CANCEL";
    /** Extra string intent param for playlist id. Used by the loaded, expanded and error broadcasts. */
    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    /** Extra String. Task or playlist status enum's name-string. Used by the error and not-loaded broadcasts. See {@link PlaylistStatus}. */
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    /** Extra long param for maximum age of a playlist before it counts as stale. Values of 0 or less load the playlist regardless of its age. */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this process see them.
     */
    private static final String INTENT_BROADCAST_PREFIX = INTENT_ACTION_PREFIX + "broadcast.";
    /** Broadcast action for when a given playlist file has finished loading and its data is safe to retrieve. */
    public static final String BROADCAST_PLAYLIST_LOADED = INTENT_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /** Broadcast action for when a playlist file wasn't succesfully loaded for whatever reason (not found, stale, error, etc.). */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /** Broadcast action for last expansion result. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /** Broadcast action for last successful playlist save. */
    public static final String BROADCAST_PLAYLIST_SAVED = INTENT_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /** Broadcast action for a playlist operation error. */
    public static final String BROADCAST_ERROR = INTENT_BROADCAST_PREFIX + "ERROR";

    /** App-private SharedPreferences file name. Holds the status of the last action. */
    private static final String PREFERENCES_FILENAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_889fefddb8.PlaylistManager";

    private static final String PREFERENCES_STATUS = "STATUS";
    /**
     * Set in onCreate; every broadcast sent from this class relies on it being non-null.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so the last loaded or expanded playlist outlives this service instance, which
     * IntentService stops once its queue is empty.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a cancel intent and never cleared here, so every later task in the same instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1596259738_889fefddb8_PlaylistManager() {
        super(Audioplayer_1596259738_889fefddb8_PlaylistManager.class.getSimpleName());
    }

    /** Creates the intent to load the playlist from the given file. */
    static Intent createLoadIntent(Context context, String filename) {
        // Always reload playlist.
        final long maxAgeMilliSecs = 0;
        // Explicit component, so the intent reaches only this service.
        return new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_889fefddb8_PlaylistManager.class)
                .putExtra(EXTRA_FILENAME, filename).
                putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliSecs);
    }

    /**
     * Returns UNKNOWN until some status has been stored; the stored value outlives the service
     * instance that wrote it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus r = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFERENCES_STATUS)) {
                String s = prefs.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
                r = PlaylistStatus.valueOf(s);
            }
        }
        return r;
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as saving too, as an expansion can end with a save in the same task.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return INTENT_ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the loader unless a playlist is being saved, and cancel any unfinished expansion.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of 86,400,000 ms (1000 * 3600 * 24) applies only when the extra is
            // absent; createLoadIntent always sends 0.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 3600 * 24); // 1 day.
            Playlist theLoadedPlaylist = null;
            // A null or empty filename fails at once with ERROR_LOADING and never creates a
            // loader.
            if (filename != null && !"".equals(filename)) {
                // Try to load playlist.
                theLoadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // See if cancellation occurred.
            if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Checked before the result, so a playlist read before the cancel is dropped and
                // currentPlaylist keeps its old value.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            else if (theLoadedPlaylist != null) {
                Intent intentSuccess = new Intent();
                intentSuccess.setAction(BROADCAST_PLAYLIST_LOADED);
                intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                // Set before sending, so receivers calling getCurrentPlaylist() get the new
                // playlist.
                setCurrentPlaylist(theLoadedPlaylist);
                AudioService.onPlaylistLoaded(theLoadedPlaylist);
                intentSuccess.putExtra(EXTRA_FILENAME, filename);
                intentSuccess.putExtra(EXTRA_PLAYLIST_ID, theLoadedPlaylist.id);
                broadcaster.sendBroadcast(intentSuccess);
            }
            else {
                Intent intentSuccess = new Intent();
                intentSuccess.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                // Here status is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                // still LOADING when the loader reported failure without throwing.
                intentSuccess.putExtra(EXTRA_STATUS, status.name());
                intentSuccess.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(intentSuccess);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the shared current playlist, so an earlier load or
            // setCurrentPlaylist must have provided one.
            Playlist playlistToExpand = getCurrentPlaylist();
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String currentPlaylistId = playlistToExpand.id;
            // Retrieve expansion sources.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            Playlist toBroadcast = null;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename still enables saving here; savePlaylist then reports ERROR_SAVING.
            boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistToExpand.id);
                return;
            }
            else if (playlistToExpand != null) {
                Resources resources;
                if ((resources = getResources()) != null) {
                    // Create expander.
                    expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                    if (expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The constructor takes only id and name, so the other header fields are
                        // copied for the expanded playlist to keep them.
                        expander.metadataCacheEnabled = playlistToExpand.metadataCacheEnabled;
                        expander.playlistCacheEnabled = playlistToExpand.playlistCacheEnabled;
                        expander.author = playlistToExpand.author;
                        expander.inBuiltMetadataPolicy = playlistToExpand.inBuiltMetadataPolicy;
                        toBroadcast = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // See if the expansion was cancelled.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistId);
                return;
            }
            // See if there is an error.
            if (toBroadcast != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(toBroadcast);
                if (toBroadcast != null) {
                    Intent intentSuccess = new Intent();
                    intentSuccess.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting, so receivers read the expanded playlist.
                    setCurrentPlaylist(toBroadcast);
                    intentSuccess.putExtra(EXTRA_PLAYLIST_ID, toBroadcast.id);
                    broadcaster.sendBroadcast(intentSuccess);
                }
                // savePlaylist overwrites the stored EXPANDED status with SAVING, then SAVED or
                // ERROR_SAVING.
                if (save) {
                    // Saving action will broadcast its own action.
                    savePlaylist(toBroadcast, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentPlaylistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // A null current playlist, or a null or empty filename, ends in ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand().
            return;
        }
        return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, while onHandleIntent takes one intent at
        // a time on the worker; a cancel queued there would only run after the task it should
        // stop.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel the running loader or expander and stop the service.
                cancelled = true;
                // Unlike onDestroy, this also marks a loader that is writing a save as cancelled.
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // super still queues the cancel intent; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /** Parses the given playlist file on the worker thread. Stores status in preferences.
     *
     * @param filename name of playlist file to open.
     * @param maxAgeMilliSecs maximum milliseconds difference since the playlist's time stamp. Set to 0 or less to load the playlist regardless of its age. */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        // Stored in the field before open so a cancel can reach it during the read.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before open, so time spent opening does not add to the age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // Process only if not cancelled or failed.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: max age 86,400,000 and a timestamp 2 hours old gives loadAge
                    // 7,200,000, which loads. A timestamp in the future gives a negative age and
                    // counts as stale unless max age is 0 or less.
                    final long loadAge = now - playlistFile.savedAt;
                    // Decide if playlist is going to be loaded.
                    // If 0 or less is specified as max age, always load.
                    if (maxAgeMilliSecs <= 0 || (loadAge >= 0 && loadAge <= maxAgeMilliSecs)) {
                        // FRESH is also set when the age check is off because max age is 0 or
                        // less.
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    // Too old: mark as stale without reading it.
                    else {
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

    /** Writes the given playlist to given output file. */
    private void savePlaylist(Playlist source, String filename) {
        if (source == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onStartCommand can cancel the write, while onDestroy,
            // seeing SAVING, leaves it running.
            playlistFile = new Playlist.PlaylistLoader(source);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Kept both in the field, for broadcasts from this instance, and in preferences, for
     * readStatus callers elsewhere.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREFERENCES_STATUS, status);
    }

    /** Broadcast playlist saving done action. */
    private void broadcastPlaylistSaved(String filename) {
        Intent intentSuccess = new Intent();
        intentSuccess.setAction(BROADCAST_PLAYLIST_SAVED);
        intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
        intentSuccess.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intentSuccess);
    }

    /** Broadcasts an error with the current status. */
    private void broadcastError(String filename, String playlistId) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_ERROR);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intentBroadcast);
    }

    private void storeStatus(String parameter, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(parameter, value.name());
                // commit writes synchronously, so a readStatus right after setStatus sees the new
                // value.
                editor.commit();
            }
        }
    }
}
