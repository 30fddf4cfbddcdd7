/*
 * Runs playlist work on an IntentService worker thread, one intent at a time, and reports each
 * outcome as a LocalBroadcastManager broadcast. onHandleIntent dispatches on the action: LOAD
 * reads a file through PlaylistLoader and checks its age, EXPAND builds a new playlist from
 * resource string arrays with PlaylistExpander, and SAVE writes the static current playlist. Every
 * status change goes through setStatus, which keeps it in a volatile field and persists it to
 * private shared preferences, so the static isLoading, isExpanding and isSaving helpers can read
 * it from other components. CANCEL is acted on in onStartCommand on the main thread by flagging
 * the loader and expander that the worker is using. The static currentPlaylist is shared with
 * callers and is replaced after a successful load or expand.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrifen.mejordemusicafunk.Playlist.PlaylistExpander;
import com.zenrifen.mejordemusicafunk.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {

    /**
     * Notification broadcasts keys for passing information about the files involved
     */
    public static final String PLAYLIST_FILE_NAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    public static final String PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PLAYLIST_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    /**
     * Incoming intent actions for specifying different functionality.
     * Callers can build a LOAD intent with {@link #createLoadIntent(Context, String)}.
     */
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.action.LOAD";
    /**
     * Intent extras for LOAD and EXPAND and SAVE parameters
     */
    private static final String LOAD_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 24 hours in milliseconds (24*60*60*1000 = 86,400,000). It is used only as the default max
     * age when a LOAD intent carries no max-age extra.
     */
    private static final long FRESHNESS_MAX_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * A max age of 0 turns off the age check in loadPlaylist, which applies only when maxAgeMilli
     * > 0.
     */
    private static final long STALE_TEST_ONLY_MILLISECS = 0;
    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.action.EXPAND";
    private static final String EXPAND_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXPAND_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXPAND_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXPAND_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Used when SAVING after expanding to persist the expanded playlist
     */
    private static final String EXPAND_SAVE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.action.SAVE";
    /**
     * Cancel any active requests for LOADING and/or EXPANDING
     * * Not for SAVING currently.
     *
     * @see #ACTION_LOAD
     * @see #ACTION_EXPAND
     */
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions
     */

    public static final String PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager.broadcast.ERROR";
    /**
     * Shared preferences file holding the service status
     */
    private static final String SAVED_INSTANCE_STATE_FILE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_ea06c21ccc.PlaylistManager";
    /**
     * Process-wide playlist. setCurrentPlaylist, broadcastLoaded and broadcastExpanded write it,
     * and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Key under which the status of the service is saved, shared by load, expand and save
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * Used for broadcasting intents
     */
    private LocalBroadcastManager localBroadcast;
    /**
     * Used for loading and expanding on the background thread. Both can be cancelled.
     */
    private volatile PlaylistLoader loader;
    /**
     * Volatile because onStartCommand and onDestroy write or read it on the main thread while
     * onHandleIntent uses it on the worker thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets this, it stays true for the life of this service instance, so LOAD and
     * EXPAND intents handled afterwards take their cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status. setStatus also persists it, and broadcastError and
     * broadcastUnableToLoad send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596259739_ea06c21ccc_PlaylistManager");
    }

    /**
     * Builds an intent that loads a playlist file.
     * The result is sent as a broadcast on the LocalBroadcastManager,
     * which callers must register for.
     *
     * @param context  context
     * @param filename filename
     * @return Intent for use with context.startService(Intent)
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The intent names this service class explicitly and has no data URI.
        Intent out = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        out.putExtra(PLAYLIST_FILE_NAME, filename);
        // Passing 0 makes the loaded file count as fresh whatever its load time.
        out.putExtra(LOAD_MAX_AGE_MILLISECS, STALE_TEST_ONLY_MILLISECS);
        return out;
    }

    /**
     * Loads a playlist file with a new {@link PlaylistLoader}.
     *
     * @param filename    filename to load
     * @param maxAgeMilli if greater than 0, returns null if now() - loadtime > maxAgeMilli or now() - loadtime < 0
     * @return parsed playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilli) {
        Playlist out = null;
        // The loader is stored in the field so that onStartCommand and onDestroy can mark it
        // cancelled while load() runs.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age compares the start of this request
                // with the loader's recorded load time.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null and leaves the status unchanged, which
                // on the LOAD path is still LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long loaded = loader.loadTime;

                    long age = currentTime - loaded;
                    // Example: with maxAgeMilli 86,400,000 and a load time 90,000,000 ms before
                    // now, the age 90,000,000 exceeds the limit, so the status is STALE and null
                    // is returned. A load time in the future gives a negative age and is also
                    // STALE.
                    if (maxAgeMilli > 0 && (age < 0 || age > maxAgeMilli)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        out = loader.getPlaylist(this);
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
        return out;
    }

    /**
     * Reads the last saved status of the service from the shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus out = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SAVED_INSTANCE_STATE_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PlaylistManager.STATUS_KEY)) {
            // Returns UNKNOWN when no status has been saved. Enum valueOf throws
            // IllegalArgumentException if the stored string is not a PlaylistStatus name.
            out = PlaylistStatus.valueOf(prefs.getString(PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return out;
    }

    public static String getPrefsName() {
        return SAVED_INSTANCE_STATE_FILE + ".";
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Saves a playlist to a file
     *
     * @param playlist playlist to save
     * @param filename filename to save to on backing storage
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
        // carrying only the filename, which may be null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the shared loader field, so a CANCEL during the save marks this saving
            // loader. onDestroy leaves the loader alone while the status is SAVING.
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field and the preferences are always written together. commit() blocks the calling
     * thread until the write finishes.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus(PlaylistManager.STATUS_KEY, newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PLAYLIST_FILE_NAME, filename);
        localBroadcast.sendBroadcast(intent);

    }

    /**
     * @param key    key to save to
     * @param status status to save
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SAVED_INSTANCE_STATE_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The error broadcast carries the current status name, which tells receivers which step
     * failed, for example ERROR_LOADING or CANCELLED_EXPANDING. The filename and id extras are
     * added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // always...
        intent.putExtra(PLAYLIST_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(PLAYLIST_FILE_NAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(intent);

    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param context context to use for preferences
     * @return true if service status was EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the instance field, so it works from any
        // component without a service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context context to use for preferences
     * @return true if service status was PlaylistStatus.LOADING or PlaylistStatus.EXPANDING
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading too.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as saving as well. An EXPAND with the save extra goes on to call
        // savePlaylist.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent reaches onHandleIntent, so every broadcast helper can
        // rely on this being set.
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled. The expander is cancelled whenever it
        // is running or pending.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PLAYLIST_FILE_NAME);
                // Intents without the max-age extra default to 24 hours. Intents from
                // createLoadIntent carry 0 and skip the age check.
                long max_age = intent.getLongExtra(LOAD_MAX_AGE_MILLISECS, FRESHNESS_MAX_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist pl = loadPlaylist(filename, max_age);
                    // The result is broadcast only if no CANCEL has arrived and neither the loader
                    // nor any earlier expander is cancelled. A null result then becomes
                    // PLAYLIST_NOT_LOADED, carrying whatever status loadPlaylist left.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && !(expander != null && expander.isCancelled())) {
                        if (pl != null) {
                            broadcastLoaded(pl, filename);
                        } else {
                            // not loaded
                            broadcastUnableToLoad(filename);

                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // expand the current playlist using the resource arrays named in the intent
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Missing extras default to resource id 0, and Resources.getStringArray(0)
                    // throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXPAND_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXPAND_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXPAND_DESCRIPTIONS_RES_ID, 0);
                    int trackTypes = intent.getIntExtra(EXPAND_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PLAYLIST_FILE_NAME);
                    // An empty filename gives save false. A null filename with the extra set to
                    // true still gives save true, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXPAND_SAVE, false);
                    Playlist expanded = null;
                    // A CANCEL received earlier stops here, before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // The expander is kept in the field so that a CANCEL or onDestroy can
                            // interrupt expand().
                            expander = new PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] types = r.getStringArray(trackTypes);
                                // Copies the source playlist's artist, genre, album and artwork
                                // onto the expander before building.
                                expander.artist = playlist.artist;
                                expander.genre = playlist.genre;
                                expander.album = playlist.album;
                                expander.artwork = playlist.artwork;
                                expanded = expander.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so an expansion cancelled midway
                    // is discarded even if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // expand cancelled, do not save
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        // ok
                        setStatus(PlaylistStatus.EXPANDED);
                        // hand the playlist to the audio service
                        AudioService.onPlaylistExpanded(expanded);
                        // notify any listeners that it has changed
                        broadcastExpanded(expanded);
                        // The save comes after the expanded broadcast. It moves the status from
                        // EXPANDED to SAVING and sends its own SAVED or error broadcast.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when no playlist was built, for example when getResources()
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE always writes the static current playlist. A null playlist gives
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_FILE_NAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Queued intents run only after the current one finishes, so CANCEL is acted on here
        // instead. The volatile fields let the worker see the flags. The intent is still passed to
        // super, and onHandleIntent ignores it.
        if (intent != null
                && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * send notification from the service to any listening activity/fragment
     *
     * @param playlist expanded
     */
    private void broadcastExpanded(Playlist playlist) {
        // This also replaces currentPlaylist, so later EXPAND and SAVE intents use the expanded
        // list. Only the id goes into the intent; the playlist itself is reachable through
        // getCurrentPlaylist.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;

            intent.putExtra(PLAYLIST_ID, playlist.id);
            localBroadcast.sendBroadcast(intent);

        }
    }

    /**
     * @param filename filename this is a result of.
     */
    private void broadcastUnableToLoad(String filename) {
        Intent intent = new Intent();
        intent.setAction(PlaylistManager.PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is whatever loadPlaylist left, for example STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(PLAYLIST_STATUS, status.name());
        intent.putExtra(PLAYLIST_FILE_NAME, filename);

        localBroadcast.sendBroadcast(intent);
    }

    /**
     * @param loaded   playlist that was loaded
     * @param filename filename this is a result of.
     */
    private void broadcastLoaded(Playlist loaded, String filename) {

        if (loaded != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set and AudioService is notified before the broadcast is sent, so
            // receivers of PLAYLIST_LOADED find the new playlist already in place.
            currentPlaylist = loaded;
            AudioService.onPlaylistLoaded(loaded);
            intent.putExtra(PLAYLIST_FILE_NAME, filename);
            intent.putExtra(PLAYLIST_ID, loaded.id);

            localBroadcast.sendBroadcast(intent);

        }
    }

}
