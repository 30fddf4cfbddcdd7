/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: it loads a
 * playlist from a file, builds a full playlist from string-array resources around the current one,
 * and saves the current playlist. Each step sets a status. The status is kept in a volatile field
 * and also written to SharedPreferences, so the static queries can read it from any component
 * without this instance. Outcomes go out as local broadcasts whose actions start with
 * ACTION_BCAST_PREFIX. The loaded or built playlist is kept in a static field that outlives the
 * service. Cancel intents are caught in onStartCommand on the main thread and set flags that the
 * worker checks after each long step.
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

public class Audioplayer_1596259739_208ef63022_PlaylistManager extends IntentService {
    private static final String PACKAGE_NAME = "com.zenrifen.mejordemusicafunk" + ".Audioplayer_1596259739_208ef63022";
    /**
     * Name of the preferences file where setStatus stores the status under the key STATUS.
     */
    private static final String PREF_NAME = PACKAGE_NAME + ".PlaylistManager";
    private static final String STATUS = "STATUS";
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it survives the service being destroyed. It is replaced only by a successful load
     * or expand, and the EXPAND and SAVE actions read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it, while onDestroy and broadcastError may read it
     * on other threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never cleared, so after a cancel every later check in this
     * service instance sees it as true.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Load
     **/

    private static final String ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is. Without this extra,
     * onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_208ef63022_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, stale, unreadable or cancelled, and the status
     * records which.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Stored in the field so that onDestroy and onStartCommand can mark it CANCELLED while
        // load() runs. If the loader is cancelled or fails without an exception, the status stays
        // as the caller left it and null is returned.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null) {
            try {
                // The time is taken before load(), so the time spent reading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long millisecs = now - playlistLoader.savedAt;
                    // Example: with maxAge 86400000 and savedAt 90000000 ms before now, millisecs
                    // is 90000000, which is over the limit, so the status is STALE. A savedAt in
                    // the future gives a negative age, which is also STALE when maxAge > 0.
                    if (maxAgeMillisecs <= 0 || millisecs >= 0 && millisecs <= maxAgeMillisecs) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save
     **/

    private static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE";

    /**
     * A null playlist or an empty or null filename is rejected with ERROR_SAVING and an error
     * broadcast, and the status is never SAVING. Otherwise the status goes SAVING, then SAVED or
     * ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the shared field. onDestroy does not cancel it while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                // The status is set before the broadcast, so a receiver that calls getStatus
                // already sees SAVED.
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
     * Expand
     **/

    private static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";

    /**
     * Resource ids for the four string arrays passed to the expander. Each one defaults to 0 when
     * the extra is missing.
     */
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Cancel
     **/

    private static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";

    /**
     * Broadcasting
     **/

    private static final String ACTION_BCAST_PREFIX = PACKAGE_NAME + ".PlaylistManager" + ".broadcast.";
    private static final String ACTION_BCAST_PLAYLIST_LOADED = ACTION_BCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BCAST_PLAYLIST_NOT_LOADED = ACTION_BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BCAST_PLAYLIST_SAVED = ACTION_BCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BCAST_PLAYLIST_EXPANDED = ACTION_BCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BCAST_ERROR = ACTION_BCAST_PREFIX + "ERROR";

    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk" + ".PlaylistManager.extra.STATUS";

    /**
     * Reads the persisted status, so callers need only a Context and not the running service. With
     * no stored value it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);
        if (settings != null && settings.contains(STATUS)) {
            final String statusString = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Updates both the in-memory copy and the persisted copy, so broadcasts and static queries
     * agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit() writes synchronously, so the new status is stored before any broadcast that follows
     * it.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor preferencesEditor = settings.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(key, status.name());
                preferencesEditor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Adds the current status name so receivers can tell which failure happened. The filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The prefix shared by the action names and the broadcast names. For example, every broadcast
     * action starts with it followed by "broadcast.".
     */
    public static String getActionPrefix() {
        return PACKAGE_NAME + ".PlaylistManager" + ".";
    }

    public Audioplayer_1596259739_208ef63022_PlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Audioplayer_1596259739_208ef63022_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every branch of onHandleIntent may
        // broadcast.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked CANCELLED. It is left alone while the status is
        // SAVING, so a save already under way is not cut off.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, while the worker may still be busy with
        // an earlier intent. That lets CANCEL raise the flags right away instead of waiting in the
        // queue. The intent is still passed to super, so it also reaches onHandleIntent, where it
        // does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping without a start id ends the service, and onDestroy then cancels any
                // loader or expander that is still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before any check, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result here means the status already says why: STALE, NOT_FOUND,
                // ERROR_LOADING, or LOADING when the loader failed without throwing.
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load. The status is then overwritten and the
                // current playlist is left unchanged.
                if (cancelled || playlistLoader != null && playlistLoader.isCancelled()
                        || playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(ACTION_BCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist and AudioService are updated before the broadcast,
                        // so a receiver calling getCurrentPlaylist gets the new playlist. The
                        // status stays FRESH.
                        setCurrentPlaylist(playlist);
                        AudioService.onPlaylistLoaded(playlist);
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(localIntent);
                    }
                } else {
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_BCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells the receiver why nothing was loaded.
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a current playlist from an earlier load or expand. Its id, title
                // and metadata are the base for the new one.
                Playlist skeletalPlaylist = getCurrentPlaylist();
                String skeletalPlaylistId = null;
                if (skeletalPlaylist != null) {
                    skeletalPlaylistId = skeletalPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist newPlaylist = null;
                Resources res = null;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename (null) is not caught by this test. If the save flag is true,
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checked before the resources are read, so a cancel sent before this intent skips
                // all the work.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, skeletalPlaylist.id);
                    return;
                } else {
                    if (skeletalPlaylist != null) {
                        res = getResources();
                        if (res != null) {
                            // Kept in the field so a cancel can reach it during expand(). The
                            // skeleton's title, author, description and image URL are copied onto
                            // it first.
                            playlistExpander = new Playlist.PlaylistExpander(skeletalPlaylist.id, skeletalPlaylist.title);
                            if (playlistExpander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.title = skeletalPlaylist.title;
                                expander.author = skeletalPlaylist.author;
                                expander.description = skeletalPlaylist.description;
                                expander.imageUrl = skeletalPlaylist.imageUrl;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // A cancel during expand() wins over a built result. The new playlist is then
                // dropped, and the current one stays as it was.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, skeletalPlaylistId);
                } else {
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives newPlaylist before the current playlist switches
                        // to it.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(ACTION_BCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(newPlaylist);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcaster.sendBroadcast(localIntent);
                        }
                        // The save happens after the EXPANDED broadcast, so the status then moves
                        // on to SAVING and SAVED (or ERROR_SAVING).
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, skeletalPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static current playlist holds. savePlaylist reports
                // ERROR_SAVING if there is none.
                Playlist playlist = getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


}
