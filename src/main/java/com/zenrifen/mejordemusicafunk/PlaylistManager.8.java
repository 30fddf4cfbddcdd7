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
 * An [IntentService] subclass for managing the app's current [Playlist] object. Loading, expanding and saving run on
 * the service's worker thread, so their results are sent as local broadcasts. Meanwhile, the status of the operation
 * is kept in the shared preferences, where it can be queried.
 */
public class PlaylistManager extends IntentService {
    // A static reference to the current Playlist
    private static Playlist currentPlaylist = null;

    // An instance reference to a Loader, used for loading and saving playlists
    private volatile Playlist.PlaylistLoader loader;

    // An instance reference to an Expander, used for expanding playlists
    private volatile Playlist.PlaylistExpander expander;

    // Volatile fields for the status and the cancel flag, which are also touched outside the worker thread
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    // A reference to the default [LocalBroadcastManager]
    private LocalBroadcastManager broadcaster;

    public PlaylistManager() {
        // The name is given to the IntentService worker thread that runs onHandleIntent.
        super("Audioplayer_1596259738_903c84a503_PlaylistManager");
    }

    /**
     * Utility method that returns an Intent set to load the playlist from the passed filename, without a limit on the
     * age of the file.
     * @param context A Context
     * @param filename The filename of the source
     * @return An Intent that can be passed to the startService() method of the Context (or an Activity)
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes sure this intent is delivered only to PlaylistManager.
        Intent result = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);

        result.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        // A value of 0 turns off the age check. Without this extra, onHandleIntent uses a default
        // limit of one day.
        result.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

        return result;
    }

    /**
     * Attempts to load the playlist from the passed file. If the file is loaded and the data parsed, the resulting
     * [Playlist] object is returned. If the file is too old, the operation was cancelled or there was an error
     * loading it, NULL is returned.
     * @param filename The filename that contains the playlist data
     * @param maxAgeMillis The maximum age (in millis) of the file, or 0 for no limit. An older file is not parsed and
     * the status becomes STALE.
     * @return The loaded [Playlist] object, or NULL
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // A new loader is created for each load. It is kept in the field so that onStartCommand
        // and onDestroy can cancel it from the main thread.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long loadingBegan = System.currentTimeMillis();

                loader.load(this, filename);

                // Age is measured from the moment loading began. A lastModified later than that
                // moment gives a negative age, which the check below rejects when a limit is set.
                // Example: with a limit of 86400000, a file modified 2 hours earlier has an age of
                // 7200000 and is parsed.
                long fileAge = loadingBegan - loader.lastModified;

                // The operation was not cancelled and has not failed, so we assume the result is OK
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Check the age of the file relative to the maxAgeMillis, which might be 0
                    if (maxAgeMillis <= 0L || fileAge >= 0L && fileAge <= maxAgeMillis) {
                        // The file is parsed only after the age check passes. A stale file is read
                        // but never parsed.
                        result = loader.parse(this);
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
     * Saves the passed playlist to the passed file and broadcasts the result. A NULL playlist or an empty filename is
     * reported as an error.
     * @param playlist The Playlist to save
     * @param filename The filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // This starts as true so that a null playlist or a null or empty filename falls through to
        // the error branch below. It is cleared once the arguments are accepted and set again if
        // the save throws.
        boolean broadcastError = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field, so a cancel arriving during the save reaches this
            // loader. onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            broadcastError = false;

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();

                    broadcastError = true;
                }
            }
        }

        if (broadcastError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // filename may be null here; broadcastError then leaves out the FILENAME extra.
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the instance [status] property to the passed enum value and stores it in the shared preferences, where it
     * can be read by [readStatus].
     * @param newStatus The new PlaylistStatus value
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is read by broadcastError and onDestroy on this instance. The preference is
        // read by the static is* methods from any component.
        status = newStatus;
        saveStatus(KEY_PLAYLIST_STATUS_PREF, newStatus);
    }

    /**
     * Builds the action Intent that is later broadcast via [LocalBroadcastManager], to indicate that a playlist was
     * successfully saved to disk.
     * @param filename The filename of the saved playlist
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent result = new Intent();

        result.setAction(ACTION_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_PREFIX + "FILENAME", filename);

        broadcaster.sendBroadcast(result);
    }

    /**
     * Writes a PlaylistStatus enum value into the PREFS_NAME SharedPreferences, under the passed key.
     * @param key The preference key
     * @param status The PlaylistStatus enum value to save
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus returns the new value before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Builds the action Intent that is later broadcast via [LocalBroadcastManager], to indicate that there was an error
     * during loading, saving or expanding a playlist.
     * @param filename The supplied filename, if applicable
     * @param playlistId The current playlist id
     */
    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();

        result.setAction(ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field, so callers set the status before calling this method.
        result.putExtra(EXTRA_PREFIX + "STATUS", status.name());

        if (filename != null) {
            result.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        }

        if (playlistId != null) {
            result.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }

        broadcaster.sendBroadcast(result);
    }

    /**
     * A simple getter method used to return the static currentPlaylist reference.
     * @return The static currentPlaylist reference, or NULL if none is set
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks the status stored in the shared preferences.
     * @param context A ContextWrapper
     * @return TRUE if the status is EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks the status stored in the shared preferences.
     * @param context A ContextWrapper
     * @return TRUE if the status is LOADING or EXPANDING
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks the status stored in the shared preferences.
     * @param context A ContextWrapper
     * @return TRUE if the status is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the status from shared preferences via the [ContextWrapper]. If no saved status can be returned,
     * [PlaylistStatus.UNKNOWN] is returned instead.
     * @param context A ContextWrapper
     * @return A PlaylistStatus object instance fetched from shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(KEY_PLAYLIST_STATUS_PREF)) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            result = PlaylistStatus.valueOf(prefs.getString(KEY_PLAYLIST_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Method that returns the value of the constant ACTION_PREFIX
     * @return the prefix of the Intent actions, ending with a dot
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before any intent is handled, so every broadcast in this class can use it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled on destroy. Loads and pending loads are.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Initialize the status field for a fresh loading procedure
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // one day by default
                long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // If the operation was cancelled, broadcast an error
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent result = new Intent();

                            result.setAction(ACTION_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only on a successful load, before
                            // receivers of the broadcast can query it.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            result.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                            result.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);

                            broadcaster.sendBroadcast(result);
                        }
                    } else {
                        Intent result = new Intent();

                        result.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed without an exception.
                        result.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                        result.putExtra(EXTRA_PREFIX + "FILENAME", filename);

                        broadcaster.sendBroadcast(result);
                    }
                } else {
                    // A null or empty filename is reported without touching the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on a local copy, so a setCurrentPlaylist call made meanwhile
                // does not change the source.
                Playlist source = currentPlaylist;
                Playlist result = null;

                if (source != null) {
                    String id = source.id;
                    // A missing extra gives 0. That is not a valid resource id, so getStringArray
                    // throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    boolean saveAfterExpanding = false;
                    Resources resources;

                    // A null filename passes this check. If the flag is set, savePlaylist then
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel that arrived before expansion started skips building the playlist.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null && (resources = getResources()) != null) {
                        expander = new Playlist.PlaylistExpander(source.id, source.sourceUrl);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.title = source.title;
                            expander.author = source.author;
                            expander.description = source.description;
                            expander.coverUrl = source.coverUrl;

                            // The source metadata is copied onto the expander before build() so
                            // the expanded playlist keeps it.
                            result = expander.setTrackArrays(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // If the operation was cancelled or has failed, send a broadcast
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(result);

                        if (result != null) {
                            Intent intentResult = new Intent();

                            intentResult.setAction(ACTION_PLAYLIST_EXPANDED);
                            intentResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced with the expanded playlist before the
                            // broadcast, so receivers get it from getCurrentPlaylist.
                            currentPlaylist = result;
                            intentResult.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", result.id);

                            broadcaster.sendBroadcast(intentResult);
                        }

                        if (saveAfterExpanding) {
                            // Saving runs after the EXPANDED broadcast. It moves the status on to
                            // SAVED or ERROR_SAVING.
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // Expansion needs a current playlist. Without one, an error is sent with
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status is set before savePlaylist validates its arguments, so
                // isSavingOrExpanding is already true during the check.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Cancel is handled here because onStartCommand runs on the main thread right away.
            // onHandleIntent would only run after the current operation finishes. This is why the
            // shared fields are volatile.
            if (ACTION_CANCEL.equals(action)) {
                // Flag the running operation as cancelled and stop the service
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() ends the service once the queue is done. The running operation sees
                // the flags and stops early.
                stopSelf();
            }
        }

        // The superclass queues every intent, including CANCEL, for onHandleIntent. There CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    // actions used for load, expand, save and cancel operations
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.action.CANCEL";

    // action broadcast to notify UI that the current playlist was expanded
    private static final String ACTION_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // action broadcast to notify UI that the current playlist was loaded
    private static final String ACTION_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.broadcast.PLAYLIST_LOADED";

    // action broadcast to notify UI that the current playlist was saved
    private static final String ACTION_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // action broadcast to notify UI that the playlist was NOT loaded, e.g. because the file was stale or unreadable
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // action broadcast to notify UI that loading, expanding or saving failed or was cancelled
    private static final String ACTION_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.broadcast.ERROR";

    // The prefix of the Intent actions
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager.";

    // The prefix of the keys for Intent extras
    private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";

    /**
     * This is the key under which the status enum name is stored.
     */
    private static final String KEY_PLAYLIST_STATUS_PREF = "STATUS";
    /**
     * This is the SharedPreferences file that holds the status. saveStatus and readStatus both use
     * it.
     */
    private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_903c84a503.PlaylistManager";
}
