/*
 * requests are queued as intents: onStartCommand acts on a cancel request at once on the main
 * thread, while load, expand and save requests run one at a time on the worker thread in
 * onHandleIntent. each step records its progress through setStatus and ends in a local broadcast
 * whose action and extras tell the outcome. a loaded or expanded playlist is kept in a static
 * field that later expand and save requests read, so those need an earlier load, expand or
 * setLoadedPlaylist call. the loader and expander fields are shared with onStartCommand and
 * onDestroy so that these can cancel the work in progress.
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

// manages loading, expanding and saving playlists
// requests run in a background thread and the state is
// stored in SharedPreferences, where getStatus can read it back
public class Audioplayer_1596259738_b55073dec3_PlaylistManager extends IntentService {
    /**
     * shared by every instance of this service; written by a successful load or expand and by
     * setLoadedPlaylist, and read as the source for expand and save requests. it stays null until
     * one of these writes it.
     */
    private static Playlist loadedPlaylist;

    /**
     * volatile because the worker thread writes it while onDestroy runs on the main thread and
     * reads it; it mirrors the value last persisted by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * replaced by each load and each save, so it refers to the most recent one; onStartCommand and
     * onDestroy set its state from the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * replaced by each expand request that gets past the cancel check, and cancelled from
     * onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * set by a cancel request and not cleared anywhere in this class, so it stays true for the
     * life of this instance and every later load or expand handled by it is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * set in onCreate, which runs before any intent is handled, so every broadcast helper can use
     * it; broadcasts sent through it stay inside this app's process.
     */
    private LocalBroadcastManager broadcaster;

    private static final String PREFERENCES_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager";
    private static final String STATUS_SHARED_PREFERENCE_KEY = "STATUS";

    public Audioplayer_1596259738_b55073dec3_PlaylistManager() {
        super("Audioplayer_1596259738_b55073dec3_PlaylistManager");
    }

    public static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.broadcast.ERROR";

    /**
     * builds an explicit intent addressed to this service class with a load request for the given
     * file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_b55073dec3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // get playlist unconditionally, a max age of 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // common prefix of this service's names
    public static String getNamePrefix() {
        // matches the start of the ACTION_ and BROADCAST_ names, but not of the EXTRA_ names,
        // which lack the middle segment.
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b55073dec3.PlaylistManager.";
    }

    /**
     * reads the status last committed by setStatus and falls back to UNKNOWN when none was ever
     * stored; valueOf throws IllegalArgumentException if the stored name is no longer a
     * PlaylistStatus constant, e.g. after a constant is renamed.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_SHARED_PREFERENCE_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_SHARED_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setLoadedPlaylist(Playlist value) {
        Audioplayer_1596259738_b55073dec3_PlaylistManager.loadedPlaylist = value;
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1596259738_b55073dec3_PlaylistManager.loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts here too, as it does in isSaving, so a caller sees an expand as both
        // loading and saving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // this service is being destroyed, so cancel any pending
    // playlist load (unless saving) or expand operation
    @Override
    public void onDestroy() {
        Playlist.PlaylistLoader.LoaderState loadState;
        // a save in progress is left to finish; otherwise a pending or running load is cancelled
        // by setting its state directly, which the load path later sees through isCancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loadState = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            loader.state = loadState;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier request is still running on the worker thread instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // the cancel intent is still passed on to IntentService below; onHandleIntent does
            // nothing with it.
            stopSelf();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * updates the in-memory status first, so broadcasts built afterwards carry it, then persists
     * it for getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_SHARED_PREFERENCE_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so a getStatus call made
                // after setStatus returns sees the new value.
                editor.commit();
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // without the extra the limit is one day (86,400,000 ms = 24 × 60 × 60 × 1000);
                // createLoadIntent passes 0 instead.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

                // a null or empty filename is rejected before any loader is created, so the loader
                // field keeps whatever the previous request left.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // null when the file is missing, unreadable or stale, or the loader ended
                    // cancelled or failed; by then the status is FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING, or still LOADING in the cancelled or failed case.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // only act on completion if neither this service, the loader
                    // nor the expander was cancelled
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // the broadcast carries the status name set by loadPlaylist, so
                            // receivers can tell e.g. STALE from NOT_FOUND.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        // this also catches a cancel that arrived after loadPlaylist returned a
                        // playlist; that playlist is dropped and loadedPlaylist keeps its previous
                        // value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // without a source playlist the request fails with ERROR_EXPANDING and an error
                // broadcast carrying neither filename nor id.
                Playlist source = getLoadedPlaylist();
                if (source != null) {
                    String id = source.id;

                    // all four ids must name string-array resources: a missing extra yields 0, and
                    // getStringArray throws Resources.NotFoundException for an id it cannot find.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;

                    // a null filename also passes this test, so saving can be requested with no
                    // filename; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                            saveAfterExpanding = true;
                        }
                    }

                    // a cancel received before this point ends the request before any new expander
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else {
                        if (source != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // create a new expander each time
                                expander = new Playlist.PlaylistExpander(source.id, source.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                    // copy over attributes
                                    expander.author = source.author;
                                    expander.metadataCacheEnabled = source.metadataCacheEnabled;
                                    expander.playlistCacheEnabled = source.playlistCacheEnabled;
                                    expander.inBuiltMetadataPolicy = source.inBuiltMetadataPolicy;

                                    // and expand this playlist with entries from the resource arrays
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // don't act on the expanded playlist if expanding was cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        if (playlist != null) {
                            // the status is EXPANDED before the audio service and receivers are
                            // told, so getStatus already reports it when they react.
                            setStatus(PlaylistStatus.EXPANDED);

                            // The audio service receives the expanded playlist.
                            AudioService.onPlaylistExpanded(playlist);

                            // this also replaces loadedPlaylist with the expanded playlist, so a
                            // later save or expand works on it.
                            broadcastPlaylistExpanded(playlist);
                            if (saveAfterExpanding) {
                                // saving moves the status on to SAVING and then SAVED or
                                // ERROR_SAVING, and sends its own broadcast after the expanded
                                // one.
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }


                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // saves the playlist last kept by a load, expand or setLoadedPlaylist;
                // savePlaylist rejects a null playlist or an empty filename with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = getLoadedPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * stores the playlist and hands it to AudioService before the broadcast is sent, so receivers
     * can read it through getLoadedPlaylist; the status stays FRESH as set by loadPlaylist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries the status set just before the call, which tells receivers which step
     * failed or was cancelled; filename and id are added only when known.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(intent);
    }


    private void savePlaylist(Playlist playlist, String filename) {

        // a missing playlist or a null or empty filename fails before any loader is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // the new loader replaces the field while the status is SAVING, and onDestroy leaves
        // loaders alone in that state, so destroying the service does not cancel a save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    // load a playlist from file
    // returns the loaded playlist, or null if it is stale or could not be loaded
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // the clock is read before loading, so the age is measured from when the request
                // started.
                long millis = System.currentTimeMillis();
                loader.load(this, filename);

                // a cancelled or failed loader leaves playlist null and the status unchanged.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long playlistAgeMillisecs = millis - loader.savedAt;
                    // a max age of zero or less accepts any saved time; otherwise the age must lie
                    // in 0..maxAge. e.g. saved at 1,000 and read at 5,000 gives an age of 4,000,
                    // fresh under the one-day default; a savedAt later than the clock gives a
                    // negative age and counts as STALE.
                    if (maxAgeMillisecs <= 0 || (playlistAgeMillisecs >= 0 && playlistAgeMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
}
