/*
 * Runs playlist load, expand and save jobs from intents, one at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each job moves a PlaylistStatus through
 * its stages with setStatus, which keeps it in a field and also writes it to SharedPreferences, so
 * the static readStatus helpers can query progress without a service instance. The loaded or
 * expanded playlist is kept in a static field that the expand and save jobs then read. A cancel
 * intent is handled on the main thread in onStartCommand and sets flags that the worker checks
 * between steps.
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

/**
 * <p>
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1596259738_1d1023d2b7_PlaylistManager extends IntentService {
    /**
     * Every ACTION_ and BROADCAST_ name below starts with this prefix; the PARAM_ extra keys use
     * their own, separate prefix.
     */
    private final static String ACTION_PREFIX =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_1d1023d2b7.PlaylistManager.";

    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Never reaches onHandleIntent as work: onStartCommand acts on it before it is queued.
     */
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private final static String PARAM_FILES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    private final static String PARAM_TITLES_RES_ID =
        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    private final static String PARAM_DESCRIPTIONS_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private final static String PARAM_TRACK_TYPES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private final static String PARAM_FILENAME =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    private final static String PARAM_MAX_AGE_MILLISECS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private final static String PARAM_PLAYLIST_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    private final static String PARAM_SAVE_AFTER_EXPANDING =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private final static String PARAM_STATUS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    /**
     * The five broadcast actions sent through the local broadcaster; every one also carries
     * CATEGORY_DEFAULT.
     */
    private final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Exposes the prefix that the action and broadcast names share.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Preferences fields
     */

    private final static String PREFS_FILENAME =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_1d1023d2b7.PlaylistManager";

    /**
     * Key under which saveStatus stores the enum name and readStatus reads it back.
     */
    private final static String PREFS_STATUS_FIELDNAME = "STATUS";

    /**
     * Copy of the last status passed to setStatus; the not-loaded and error broadcasts put its
     * name in PARAM_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing shown resets it, so it stays set for the life of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Holds the loader of the current load or save, replaced on each call, so onStartCommand and
     * onDestroy can mark it cancelled from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;

    /**
     * Last expander created by the expand job, kept so it can be cancelled from onStartCommand or
     * onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    public Audioplayer_1596259738_1d1023d2b7_PlaylistManager() {
        super("Audioplayer_1596259738_1d1023d2b7_PlaylistManager");
    }

    /**
     * Puts a max age of 0, so loadPlaylist accepts a saved playlist of any age; a load intent
     * without this extra falls back to one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_1d1023d2b7_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, filename);
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Static, so it is shared across service instances; set only through setCurrentPlaylist, which
     * the loaded and expanded broadcasts call.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when the preferences or the key
     * are missing.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        final PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_FIELDNAME)) {
            // The default passed to getString is never used here, because contains has already
            // confirmed the key exists.
            PlaylistStatus status = PlaylistStatus.valueOf(
                    prefs.getString(PREFS_STATUS_FIELDNAME, stat.name()));
            return status;
        }
        return stat;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or an expansion is reported as in progress.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a save or an expansion is reported as in progress.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method below sends through this instance, so it has to be set before any
        // intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, playlistStore holds the saver, so it is left alone here and a save in
        // progress is not marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isRunning() || playlistStore.isPending()) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
            // Load: set LOADING, read the file, then send a loaded, not-loaded or error broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Without the extra the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                final long maxAgeMillisecs = intent
                        .getLongExtra(PARAM_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel may have arrived through the flag, the loader or the expander; any
                    // of the three turns the result into CANCELLED_LOADING.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                        else {
                            // Here the status set by loadPlaylist, such as STALE or NOT_FOUND,
                            // goes out in the not-loaded broadcast.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename is reported as ERROR_LOADING without attempting a
                    // read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist that a previous load or expansion stored in
                // the static field.
                final Playlist playlist = currentPlaylist;
                String playlistId = null;
                Playlist expanded = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    final String filenameToSaveAs = intent.getStringExtra(PARAM_FILENAME);
                    // A null filename passes this test (only "" is excluded); savePlaylist later
                    // rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filenameToSaveAs)
                            && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before the work starts stops the job here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // The four string arrays are passed to expand in parallel, with
                                // the playlist's metadata copied onto the expander beforehand.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand takes precedence over any result that was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified first; broadcastPlaylistExpanded then stores
                        // the expanded playlist as current before announcing it.
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastPlaylistExpanded(expanded);
                        // The save runs only after the expanded broadcast has gone out, and it
                        // reports through its own saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filenameToSaveAs);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Save: writes whatever playlist is current; when it is null, savePlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so it can reach the loader and expander while the worker is
        // still inside load or expand.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed to super and queued, but onHandleIntent has no branch
        // for its action.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // A fresh loader per call, published in the field before load runs so a cancel can reach
        // it.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the age is measured against the start of
                // the read.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // For example, savedAt 10 minutes ago gives an age of 600,000 ms, within the
                    // one-day default, so the playlist is FRESH; a savedAt in the future gives a
                    // negative age, which counts as STALE unless the max age is 0 or less.
                    long age = now - playlistStore.savedAt;
                    // A max age of zero or less accepts a playlist of any age
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        // Only a fresh playlist is returned; a stale, cancelled or failed load
                        // yields null.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // A missing file gets its own status, NOT_FOUND, separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The field feeds this instance's broadcasts, and the preference lets readStatus see the value
     * from elsewhere.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS_FIELDNAME, status);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set and AudioService is told before the broadcast, so
            // receivers that call getCurrentPlaylist see the new one.
            setCurrentPlaylist(playlist);
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(PARAM_FILENAME, filename);
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can tell from the status why no playlist came back, for example STALE or
        // NOT_FOUND.
        intent.putExtra(PARAM_STATUS, status.name());
        intent.putExtra(PARAM_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries the current status so receivers can tell which stage failed; the filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Returns early only on success; a null playlist, a null or empty filename, or an
        // IOException all fall through to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader in the field with one that wraps the playlist; onDestroy skips
            // cancelling it because the status is SAVING.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so the stored status is current once setStatus returns.
     */
    private void saveStatus(String stringName, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(stringName, status.name());
                editor.commit();
            }
        }
    }

}
