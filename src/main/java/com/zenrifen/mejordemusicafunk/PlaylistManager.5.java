/*
 * Background IntentService that loads, expands and saves playlists one request at a time and
 * reports each outcome through local broadcasts. onHandleIntent runs on the worker thread and
 * chooses LOAD, EXPAND or SAVE by the action name, which is getActionPrefix() plus a suffix.
 * onStartCommand handles CANCEL on the main thread, so it can flag the running loader or expander
 * before the queued work finishes. Each status change is written both to a field and to a private
 * preferences file, so other components can read progress through readStatus and the is...
 * helpers. The last loaded or expanded playlist lives in a static field shared across the process;
 * EXPAND and SAVE work on it, so it must be set first by LOAD or setCurrentPlaylist.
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

public class PlaylistManager extends IntentService {

    /**
     * Integer extras naming the string-array resources that EXPAND reads; a missing extra yields
     * 0.
     */
    static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Target file for LOAD and SAVE and for the optional save after EXPAND; also echoed in result
     * broadcasts.
     */
    static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    /**
     * Longest age a stored playlist may have before LOAD treats it as STALE; zero or negative
     * turns the check off. createLoadIntent passes 0, while an intent without this extra gets one
     * day (86400000 ms).
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Carries the PlaylistStatus name in error and not-loaded broadcasts so receivers can tell why
     * a request ended.
     */
    static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    /**
     * Action suffixes are appended to getActionPrefix() to form the full action names that
     * onHandleIntent and onStartCommand compare against.
     */
    private static final String SUFFIX_ACTION_LOAD = "action.LOAD";

    private static final String SUFFIX_ACTION_EXPAND = "action.EXPAND";

    private static final String SUFFIX_ACTION_SAVE = "action.SAVE";

    private static final String SUFFIX_ACTION_CANCEL = "action.CANCEL";

    private static final String SUFFIX_BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";

    private static final String SUFFIX_BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";

    private static final String SUFFIX_BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

    private static final String SUFFIX_BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

    private static final String SUFFIX_BROADCAST_ERROR = "broadcast.ERROR";

    /**
     * Private preferences file that holds the persisted status under PREFKEY_STATUS.
     */
    private static final String PREF_FILE_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_700658ade9.PlaylistManager";

    private static final String PREFKEY_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives each service instance; it is the input for EXPAND and SAVE and is
     * exposed through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these from the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by a CANCEL intent and checked after a LOAD and before an EXPAND, so the rest of that
     * request is abandoned.
     */
    private volatile boolean cancelled;

    public PlaylistManager() {
        super("Audioplayer_1596259738_700658ade9_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, so the stored playlist is accepted
     * whatever its timestamp.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(getActionPrefix() + SUFFIX_ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns a Playlist only when the read neither failed nor was cancelled and the data is fresh
     * enough. Otherwise it returns null and sets the status to STALE, NOT_FOUND or ERROR_LOADING;
     * a failed or cancelled read leaves the status unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The current time is taken before the read, so a slow read does not make the file
                // look older.
                long now = System.currentTimeMillis();

                this.loader.read(this, filename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    long age = now - this.loader.timestamp;
                    // Example: with a max age of 86400000 and a timestamp 90000000 ms ago, the age
                    // is over the limit and the result is STALE. A negative age, from a timestamp
                    // in the future, is also STALE.
                    if (maxAgeMilliseconds > 0L &&
                            (age < 0L || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that any instance last saved, or UNKNOWN if none is stored. valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFKEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return  "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_700658ade9.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is only set here, so every broadcast helper depends on onCreate
        // having run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        return;
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the writer, so it is left alone and the write is not cut
        // short. Otherwise a pending or running loader is marked cancelled by setting its state
        // directly.
        if (status != PlaylistStatus.SAVING) {

            if (this.loader != null) {
                if (this.loader.isPending() || this.loader.isRunning()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        String filename = null;
        if (intent != null) {
            final String action = intent.getAction();

            if ((getActionPrefix() + SUFFIX_ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the default limit is one day; createLoadIntent always
                // supplies it.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked after the load returns, so a cancelled request
                    // reports CANCELLED_LOADING even if a playlist was read.
                    if (this.cancelled ||
                            (this.loader != null && this.loader.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                    if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistIntent = new Intent();

                                playlistIntent.setAction(getActionPrefix() + SUFFIX_BROADCAST_PLAYLIST_LOADED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published to the static field and AudioService
                                // before the broadcast, so receivers can fetch it through
                                // getCurrentPlaylist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                playlistIntent.putExtra(EXTRA_FILENAME, filename);
                                playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                        } else {
                            // The broadcast carries the reason the load failed, such as STALE or
                            // NOT_FOUND, as set by loadPlaylist.
                            Intent playlistIntent = new Intent();

                            playlistIntent.setAction(getActionPrefix() + SUFFIX_BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(playlistIntent);
                        }
                    }
                } else {
                    // A null or empty filename ends the request with ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + SUFFIX_ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist original = currentPlaylist;

                if (original != null) {
                    String expansionPlaylistId = original.id;
                    int expansionFilesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int expansionTitlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int expansionDescriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int expansionTrackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expansionFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than the empty string. A null
                    // filename still passes this check and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(expansionFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Returning here skips the expander, so no resources are read for a request
                    // that was already cancelled.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the id and name; the remaining metadata is copied
                            // below so the expanded playlist keeps the original's details.
                            this.expander = new Playlist.PlaylistExpander(original.id, original.name);
                            if (this.expander != null) {
                                String[] files = res.getStringArray(expansionFilesResourceId);
                                String[] titles = res.getStringArray(expansionTitlesResourceId);
                                String[] descriptions = res.getStringArray(expansionDescriptionsResourceId);
                                String[] trackTypes = res.getStringArray(expansionTrackTypesResourceId);

                                this.expander.description = original.description;
                                this.expander.category = original.category;
                                this.expander.artwork = original.artwork;
                                this.expander.author = original.author;

                                playlist = this.expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }

                    // Checked after expand returns, because onStartCommand can cancel the expander
                    // while it runs.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expansionPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {
                                Intent playlistIntent = new Intent();

                                playlistIntent.setAction(getActionPrefix() + SUFFIX_BROADCAST_PLAYLIST_EXPANDED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the original as the current one,
                                // so a later SAVE or EXPAND works on it.
                                currentPlaylist = playlist;
                                playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                            // The save runs on the same worker thread, moving the status on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, expansionFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, expansionPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + SUFFIX_ACTION_SAVE).equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE always writes the current playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + SUFFIX_ACTION_CANCEL).equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier request is still running on the worker thread. It flags the loader and the expander
     * and then calls stopSelf.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ((getActionPrefix() + SUFFIX_ACTION_CANCEL).equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is passed on so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is wrapped in a new loader stored in the field, so a later CANCEL
     * targets this writer and onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null|| filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The field is set first because broadcastError reads it; the value is then persisted for
     * readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFKEY_STATUS, status);
    }

    /**
     * These helpers read the persisted status, not the field, so callers outside the service see
     * the last state written even when no instance is running.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent playlistIntent = new Intent();

        playlistIntent.setAction(getActionPrefix() + SUFFIX_BROADCAST_PLAYLIST_SAVED);
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistIntent);
    }

    /**
     * Always includes the current status name; the filename and id are added only when they are
     * not null.
     */
    private void broadcastError(final String filename, final String id) {
        Intent playlistIntent = new Intent();

        playlistIntent.setAction(getActionPrefix() + SUFFIX_BROADCAST_ERROR);
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            playlistIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(playlistIntent);
    }

    /**
     * commit writes synchronously on the calling thread, so the status is stored before any
     * broadcast that follows.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
}
