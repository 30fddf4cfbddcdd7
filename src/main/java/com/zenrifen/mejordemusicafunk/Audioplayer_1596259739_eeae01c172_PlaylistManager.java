/*
 * An IntentService that loads, saves and expands playlists on its worker thread and reports each
 * outcome to in-process receivers through LocalBroadcastManager. Each action moves a status value
 * through setStatus, which keeps it in a field and also persists it to shared preferences so that
 * static helpers such as readStatus, isLoading and isSaving can query it from outside the service.
 * A successful load or expansion replaces the static current playlist and notifies AudioService
 * before broadcasting. A cancel intent is caught in onStartCommand on the main thread, so it can
 * stop the loader or expander that the worker thread is still using.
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

public class Audioplayer_1596259739_eeae01c172_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds only the persisted status, stored under KP_STATUS as the enum
     * constant's name.
     */
    private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_eeae01c172.PlaylistManager";
    private static final String KP_STATUS = "STATUS";
    private static final String KP = "com.zenrifen.mejordemusicafunk.PlaylistManager" + ".";
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_eeae01c172" + ".";
    /**
     * All action and broadcast names begin with ACTION_PREFIX + "PlaylistManager.", the string
     * getActionPrefix returns, so receivers can match any of them by that prefix.
     */
    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "PlaylistManager.action.CANCEL";
    /**
     * Extra keys use the separate KP prefix, not ACTION_PREFIX.
     */
    public static final String EXTRA_STATUS = KP + "extra.STATUS";
    public static final String EXTRA_FILENAME = KP + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = KP + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = KP + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = KP + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = KP + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = KP + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = KP + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = KP + "extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
     * setStatus keeps it in step with the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    private volatile boolean cancelled;
    /**
     * Static, so it outlives any single service instance and is shared with other code through the
     * package-level getter and setter.
     */
    private static Playlist currentPlaylist;
    /**
     * Reassigned for every load and save so onStartCommand and onDestroy can reach the operation
     * currently in flight.
     */
    private volatile Playlist.PlaylistLoader storage;           // for loading and saving
    private volatile Playlist.PlaylistExpander expander;         // for expanding the current playlist

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX + "PlaylistManager.";
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been written yet; mode 0 is the private preferences mode.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistPrefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (playlistPrefs != null && playlistPrefs.contains(KP_STATUS))
            status = PlaylistStatus.valueOf(playlistPrefs.getString(KP_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        // EXPANDING counts as loading too
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        // EXPANDING counts as saving too
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1596259739_eeae01c172_PlaylistManager() {
        super("Audioplayer_1596259739_eeae01c172_PlaylistManager");
    }

    /**
     * Max age 0 switches off the freshness check in loadPlaylist, so a saved file of any age is
     * loaded; without this extra the handler would default to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1596259739_eeae01c172_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy instead of waiting its turn in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // we cancel the storage and expander operations (as appropriate)
                if (storage != null)
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent ignores it when it comes
        // up.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and selects the load, save or
     * expand branch by action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // The persisted LOADING status makes isLoading true for outside callers until
                // loadPlaylist replaces it.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    // On return the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or it
                    // stays LOADING if the loader was cancelled or failed without throwing.
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // only broadcast the result if nothing was cancelled
                    if (!cancelled
                            && ((storage == null) || !storage.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored and AudioService notified before the
                                // broadcast, so receivers calling getCurrentPlaylist already see
                                // the new one.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // couldn't load
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status name tells receivers why nothing loaded, e.g. STALE
                            // versus NOT_FOUND.
                            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Any cancellation, whether through the service flag, the loader or the
                        // expander, discards the result and reports CANCELLED_LOADING as an error.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment; savePlaylist reports
                // ERROR_SAVING if there is none or the file name is null or empty.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String currentPlaylistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each array resource ID defaults to 0 when its extra is absent.
                    final int tracksXmlFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion is requested only when the file name is not empty; a
                    // null name still reads the flag and then fails in savePlaylist with
                    // ERROR_SAVING.
                    final boolean save = !"".equals(fileName) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    // A cancel received before expansion starts ends the job here, and the status
                    // check below then skips any further reporting.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field so a concurrent cancel or onDestroy can stop
                                // it while expand runs.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String tracksXmlFiles[] = resources.getStringArray(tracksXmlFilesResId);
                                    String titles[] = resources.getStringArray(titlesResId);
                                    String descriptions[] = resources.getStringArray(descriptionsResId);
                                    String trackTypes[] = resources.getStringArray(trackTypesResId);
                                    // The constructor takes only id and title, so the remaining
                                    // metadata is copied across before expanding.
                                    expander.category = playlist.category;
                                    expander.author = playlist.author;
                                    expander.description = playlist.description;
                                    expander.imageUrl = playlist.imageUrl;
                                    expandedPlaylist = expander.expand(tracksXmlFiles, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // cancelled before expansion began; already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        // cancelled while we were in the expansion phase
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Uses the id captured from the original playlist, because currentPlaylist
                        // is replaced only on success.
                        broadcastError(null, currentPlaylistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist becomes current only after AudioService
                                // has been told about it.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Saving changes the status to SAVING and then SAVED or ERROR_SAVING
                            // and sends its own broadcast, so the caller receives both EXPANDED
                            // and the save result.
                            if (save) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                } else {
                    // Expansion needs a current playlist; with none, the error broadcast carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the stored playlist only when the loader finished, was not cancelled, did not fail
     * and passed the age check; otherwise it returns null with the reason recorded in the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before loading, so the time spent reading the file is not
                // counted in the file's age.
                final long nowTime = System.currentTimeMillis();
                storage.load(this, fileName);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Example with the one-day default of 86,400,000: savedAt 1,000 and now
                    // 90,000,000 give an age of 89,999,000, which is too old, so the status is
                    // STALE and null is returned. A negative age, with savedAt in the future, is
                    // also treated as stale.
                    long fileAge = nowTime - storage.savedAt;
                    if ((maxAgeMillisecs > 0) && /* we're checking freshness */
                            (fileAge < 0 || fileAge > maxAgeMillisecs) /* too old */) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // read playlist from file
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException notFoundEx) {
                // This catch must precede the IOException one because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the given playlist to fileName through a fresh loader and reports SAVED or
     * ERROR_SAVING by broadcast; missing input is reported as an error without touching storage.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null)
                || (fileName == null)
                || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Needed on the expand-then-save path, where the status is EXPANDED at this point; it also
        // makes onDestroy leave this storage running.
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage != null) {
            try {
                storage.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Every status change goes through here so the field and the persisted value stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(KP_STATUS, this.status);
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        SharedPreferences playlistPrefs = getSharedPreferences(PREFS_NAME, 0);
        if (playlistPrefs != null) {
            SharedPreferences.Editor edit = playlistPrefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                edit.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which operation failed or was
     * cancelled; the file name and id are added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Runs on the main thread. A busy loader is cancelled unless a save is under way, so a save is
     * never cut short, while a running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        // we cancel the storage and expander operations (as appropriate)
        if (this.status != PlaylistStatus.SAVING) {
            // while not saving, a busy storage can be cancelled
            if ((storage != null)
                    && (storage.isPending() || storage.isRunning()))
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

}
