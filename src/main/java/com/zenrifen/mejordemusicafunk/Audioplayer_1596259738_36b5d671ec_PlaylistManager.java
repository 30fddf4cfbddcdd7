/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome through local broadcasts, and persists its latest status to private shared
 * preferences so other components can query it through the static status getters. A load reads a
 * playlist file, treats it as stale when it is older than the requested maximum age, and publishes
 * it as the shared loadedPlaylist. An expand builds a new playlist from that loaded one plus four
 * string-array resources, and may then save it; a save writes loadedPlaylist to a file. Cancel
 * intents are acted on in onStartCommand, ahead of the queue, by setting a flag and cancelling any
 * loader or expander. Expand and save both read loadedPlaylist, so they depend on a prior
 * successful load, expand or setLoadedPlaylist call.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_36b5d671ec_PlaylistManager
        extends IntentService {

    // The intent actions that we handle
    private static final String ACTION_LOAD    = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND  = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE    = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.action.CANCEL";

    // The expected extra data for each action
    private static final String EXTRA_FILENAME               = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS      = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID           = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID          = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID    = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID     = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The expected extra data for each message that we broadcast
    private static final String EXTRA_PLAYLIST_ID            = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                 = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    // The messages that we broadcast
    private static final String BROADCAST_PLAYLIST_LOADED     = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR               = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.broadcast.ERROR";

    // The name of the shared preferences in which the last known status of the PlaylistManager is kept
    private static final String KEY_PREFERENCES_PLAYLIST_MANAGER = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager";

    // The key for the status stored in the preferences above
    private static final String KEY_STATUS = "STATUS";

    /**
     * Process-wide playlist shared through the static accessors; broadcastLoaded and
     * broadcastExpanded set it, and the expand and save actions read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent,
     * which creates these objects, runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel intent and never cleared in this instance, so any later load or expand
     * request handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Returns the prefix shared by every ACTION_ and BROADCAST_ string above.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_36b5d671ec.PlaylistManager.";
    }

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * In-memory status of this running instance; setStatus keeps it in step with the persisted
     * copy, and the error and not-loaded broadcasts report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1596259738_36b5d671ec_PlaylistManager() {
        super("Audioplayer_1596259738_36b5d671ec_PlaylistManager");
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, so a saved playlist is
     * accepted whatever its savedAt.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_36b5d671ec_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    // Returns the status of the PlaylistManager, as persisted to the shared preferences, and just
    // to be clear, NOT necessarily the current status of the running PlaylistManager.

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Defaults to UNKNOWN when nothing has been persisted yet; valueOf throws
        // IllegalArgumentException if the stored name matches no PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(KEY_PREFERENCES_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == getStatus(contextWrapper);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * These checks read the persisted status, so they reflect the last setStatus made by any
     * instance, even one that has since been destroyed.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this manager, so broadcasts stay within the app's
        // own process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop any loading in progress gracefully, unless we're saving
        if (PlaylistStatus.SAVING != status) {
            // A loader created for saving is left alone, so a save in progress can finish writing
            // its file.
            if (null != loader && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Stop any expanding in progress gracefully
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without a max-age extra default to 86400000 ms, one day;
                // createLoadIntent always sends 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING; when it is null,
                // the error broadcast carries no filename.
                if (null == playlistFilename || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxAgeMillisecs);
                    // Cancellation is checked after loading returns, so a cancelled load reports
                    // CANCELLED_LOADING even when loadPlaylist produced a playlist; a cancelled
                    // expander left from an earlier request in this instance also counts.
                    if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (null != loadedPlaylist){
                        broadcastLoaded(playlistFilename, loadedPlaylist);
                    } else {
                        // A null result means STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
                        // the loader failed without throwing; the broadcast carries whichever
                        // status loadPlaylist left.
                        broadcastUnableToLoad(playlistFilename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist loadedPlaylist = Audioplayer_1596259738_36b5d671ec_PlaylistManager.getLoadedPlaylist();
                if (null != loadedPlaylist) {
                    final String loadedPlaylistId = loadedPlaylist.id;
                    final Resources r = getResources();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the flag and a filename that is not empty; a
                    // null filename passes this test, but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel received before this request started ends it here, before any
                    // expander is built; the error broadcast carries the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, loadedPlaylist.id);
                        return;

                    } else if (null != loadedPlaylist) {
                        if (null != r) {
                            // The new expander replaces any earlier one, so onStartCommand and
                            // onDestroy can cancel this expansion while expand runs.
                            expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                            if (null != expander) {
                                String[] itemFiles = r.getStringArray(filesResId);
                                String[] itemTitles = r.getStringArray(titlesResId);
                                String[] itemDescriptions = r.getStringArray(descriptionsResId);
                                String[] itemTrackTypes = r.getStringArray(trackTypesResId);
                                // Playlist-level fields are copied from the loaded playlist; only
                                // the expanded content comes from the four resource arrays.
                                expander.author = loadedPlaylist.author;
                                expander.metadataCacheEnabled = loadedPlaylist.metadataCacheEnabled;
                                expander.description = loadedPlaylist.description;
                                expander.imageUrl = loadedPlaylist.imageUrl;
                                expandedPlaylist = expander.expand(itemFiles, itemTitles, itemDescriptions, itemTrackTypes).build();
                            }
                        }
                    }

                    // An expander cancelled during expand takes priority over its result.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylistId);

                    } else if (null != expandedPlaylist) {
                        // On success the order is status, service notification, then broadcast,
                        // which also replaces loadedPlaylist; the optional save follows, and its
                        // own status overwrites EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, loadedPlaylistId);
                    }
                } else {
                    // With no loaded playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds; a null playlist or a missing or empty
                // filename makes savePlaylist report ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist loadedPlaylist = Audioplayer_1596259738_36b5d671ec_PlaylistManager.getLoadedPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here -- the cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so a cancel takes effect while
            // an earlier load or expand is still inside onHandleIntent, rather than waiting its
            // turn.
            if (ACTION_CANCEL.equals(action)) {
                // Make note of this cancel command
                cancelled = true;

                // If we've got a Loader or Expander going, kill it
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }

                // Stop the service
                stopSelf();
            }
        }
        // The cancel intent is still handed to IntentService, which queues it; onHandleIntent then
        // does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the loader finished without cancelling or failing and the
     * saved copy is fresh enough, and null otherwise. Age is now minus savedAt: with a maximum age
     * of 3600000 and savedAt two hours ago, age 7200000 exceeds it and the status becomes STALE. A
     * savedAt in the future also gives STALE, and a maximum age of 0 or less skips the check.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Read before load, so the time spent loading is not added to the age.
                long systemTimeMillisecs = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillisecs = systemTimeMillisecs - loader.savedAt;
                    if (0 < maxAgeMillisecs && (ageMillisecs < 0l || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist; it replaces the loader field, and
     * because the status is SAVING, onDestroy leaves it running. A null playlist, a null or empty
     * filename, or an IOException all end in ERROR_SAVING plus an error broadcast that names the
     * file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change is kept in memory and written with commit, which is synchronous, so the
     * persisted value is updated before this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(KEY_PREFERENCES_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Publishes the playlist as loadedPlaylist and notifies AudioService before the broadcast goes
     * out, so receivers can already read it through getLoadedPlaylist.
     */
    private void broadcastLoaded(String playlistFilename, Playlist loadedPlaylist) {
        if (null != loadedPlaylist) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1596259738_36b5d671ec_PlaylistManager.setLoadedPlaylist(loadedPlaylist);
            AudioService.onPlaylistLoaded(loadedPlaylist);
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
            intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status that loadPlaylist set, such as STALE or NOT_FOUND, so receivers can tell
     * why nothing loaded.
     */
    private void broadcastUnableToLoad(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The expanded playlist replaces loadedPlaylist, so a later save action writes the expanded
     * version.
     */
    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (null != expandedPlaylist) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1596259738_36b5d671ec_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The filename and id extras are added only when non-null; the status extra is always present
     * and holds the latest setStatus value.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
