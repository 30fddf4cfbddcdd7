/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying the filename, the playlist id or a status
 * name. Each step records a PlaylistStatus both in a field and in private SharedPreferences, so
 * the static helpers can report progress to other components without binding to the service. A
 * loaded or expanded playlist is kept in a static field, which expand and save read. An expand or
 * save therefore needs an earlier successful load or a call to setCurrentPlaylist. CANCEL is
 * caught in onStartCommand on the main thread, so it can reach a task already running on the
 * worker thread.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Audioplayer_1596295600_1d368f8697_PlaylistManager extends IntentService {

    /**
     * Prefix shared by the action strings that onHandleIntent and the broadcasts compare against.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.";
    }

    /**
     * Set by a CANCEL request and not reset on this instance, so every later load or expand this
     * instance handles reports a cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * uses these objects on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the value persisted under "STATUS"; broadcastError and broadcastPlaylistNotLoaded
     * send its name.
     */
    private volatile PlaylistStatus status;

    /**
     * Static, so it outlives a single service instance; set when a load or expand succeeds and
     * read by expand and save.
     */
    private static Playlist sharedPlaylist;
    static void setCurrentPlaylist(Playlist sharedPlaylist) {
        Audioplayer_1596295600_1d368f8697_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }

    static Playlist getCurrentPlaylist() {

        return sharedPlaylist;
    }

    /**
     * Creates an intent that makes this service load the playlist stored in the
     * given file, regardless of its age.
     */
    static Intent createLoadIntent(Context context, String param1) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so any saved copy is
        // accepted.
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.LOAD", null, context,
            Audioplayer_1596295600_1d368f8697_PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", param1);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing has been persisted yet; a stored string that is not an enum
     * name makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status;
        SharedPreferences prefs = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager",
                Context.MODE_PRIVATE);

        if ((prefs == null) || (!prefs.contains("STATUS")))
        {
            status = PlaylistStatus.UNKNOWN;
        }
        else
        {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here, so callers wait for an expansion as well as for a
        // plain load.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // LOADING is not counted as busy; only saving or expanding is.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }



    public Audioplayer_1596295600_1d368f8697_PlaylistManager() {
        super("Audioplayer_1596295600_1d368f8697_PlaylistManager");
        // Starts as UNKNOWN so the switch in onDestroy and the status name in broadcasts never see
        // null.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager
            .getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is running, a pending or running loader is marked cancelled; an active
        // expander is cancelled in every status.
        switch (status) {
        case SAVING:
            // a save in progress is not cancelled
            break;
        default:
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader
                        .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null &&
            ( playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.LOAD".equals(action)) {
            final String param1 = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
            // Without the extra, a saved playlist older than one day (86400000 ms) counts as
            // stale.
            final long param2 = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            handleActionLoad(param1, param2);
        } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.EXPAND".equals(action)) {

            handleActionExpand(
                intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID",
                    0),
                intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID",
                    0),
                intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    0),
                intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    0),
                intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"),
                intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.SAVE".equals(action)) {
            handleActionSave(intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
        } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs before the intent is queued, so the flag and cancel calls reach the
                // task currently on the worker thread; the queued CANCEL intent then does nothing
                // in onHandleIntent.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist p) {
        Intent i = new Intent();
        i.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.broadcast.PLAYLIST_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The shared playlist and AudioService are updated before sending, so a receiver that
        // calls getCurrentPlaylist sees the new playlist.
        setCurrentPlaylist(p);
        AudioService.onPlaylistLoaded(p);
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", p.id);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells receivers why nothing was loaded, for example STALE or NOT_FOUND, or LOADING when
        // the loader failed without throwing.
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistExpanded(Playlist p) {
        Intent i = new Intent();
        i.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(p);
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", p.id);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }
        Playlist p = null;

        try {
            // The time is taken before loading, so the time spent reading the file is not added to
            // the age.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);

            // Returns without a new status, leaving LOADING in place; handleActionLoad then
            // decides between a cancel error and a not-loaded broadcast.
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                return null;
            }

            long ageMSecs = (now - playlistLoader.savedAt);
            // Example: with maxAgeMSecs 86400000 and a copy saved 90000000 ms ago, the age exceeds
            // the limit, so the status is STALE and p stays null. A negative age means the save
            // time lies ahead of the clock, and that copy counts as stale too.
            if (maxAgeMSecs > 0 && (ageMSecs < 0 || ageMSecs > maxAgeMSecs)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                p = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }

        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is a subclass and would
            // otherwise be handled as a generic load error.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return p;
    }

    /**
     * Handle action Load in the provided background thread with the provided
     * parameters.
     */
    private void handleActionLoad(String filename, long maxAgeMillis) {
        // Marks the work as started first, so isLoading reports true while the file is read.
        setStatus(PlaylistStatus.LOADING);
        if (filename == null || "".equals(filename)) {
            // nothing to load
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
        } else {
            Playlist p = loadPlaylist(filename, maxAgeMillis);
            // Cancellation wins even over a successfully loaded playlist. An expander left
            // cancelled by an earlier request also counts here.
            if (cancelled || (playlistLoader != null ? playlistLoader.isCancelled() : false) || (playlistExpander != null ? playlistExpander.isCancelled() : false)) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (p != null) {
                broadcastPlaylistLoaded(filename, p);
            } else {
                broadcastPlaylistNotLoaded(filename);
            }
        }
    }

    /**
     * Handle action Expand in the provided background thread with the provided
     * parameters.
     */
    private void handleActionExpand(int filesResId, int titlesResId,
            int descriptionsResId, int typesResId, String filename,
            boolean saveAfterExpand) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist p = getCurrentPlaylist();

        if (p == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        String playlistId = p.id;
        // a null filename still triggers a save attempt, which then reports an error
        boolean save = !"".equals(filename) && saveAfterExpand;

        Playlist expP = null;
        // The cancel flag is checked once before expanding; a cancel that arrives during expansion
        // is seen through the expander below.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.id);
            return;
        } else {
            Resources res = getResources();
            if (res != null) {
                // The expander starts from the current playlist's id and title; the copied fields
                // below carry its other metadata into the expanded result.
                playlistExpander = new Playlist.PlaylistExpander(p.id, p.title);
                if (playlistExpander != null) {
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(typesResId);
                    playlistExpander.description = p.description;
                    playlistExpander.author = p.author;
                    playlistExpander.imageUrl = p.imageUrl;
                    playlistExpander.metadataCacheEnabled = p.metadataCacheEnabled;
                    expP = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        // If expansion was cancelled midway, any partial result is dropped and an error carrying
        // the original playlist id is sent.
        if (playlistExpander != null ? playlistExpander.isCancelled() : false) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
        } else if (expP != null) {
            // EXPANDED is recorded before the optional save, which then moves the status on to
            // SAVING and then to SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            // This receives the expanded playlist, the same one the broadcast below carries.
            AudioService.onPlaylistExpanded(expP);
            if (expP != null) {
                broadcastPlaylistExpanded(expP);
            }
            if (save) {
                savePlaylist(expP, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
        }

    }

    /**
     * Save a playlist, fires either a PLAYLIST_SAVED broadcast on success,
     * or an ERROR broadcast on error.
     */
    private void savePlaylist(Playlist p, String filename) {
        // With a missing playlist or filename, nothing is written and an ERROR broadcast carries
        // the filename, possibly null.
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Storing the wrapper in playlistLoader lets a CANCEL that arrives during the save
            // mark it cancelled; onDestroy leaves it alone because the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(p);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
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
     * Handle action Save in the provided background thread with the provided
     * parameters.
     */
    private void handleActionSave(String filename) {
        // Set before reading the shared playlist, so isBusy reports true even when savePlaylist
        // then fails validation.
        setStatus(PlaylistStatus.SAVING);
        Playlist p = getCurrentPlaylist();
        savePlaylist(p, filename);
    }

    /**
     * The field serves broadcasts from this instance, while the persisted copy serves readStatus
     * from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596295600_1d368f8697.PlaylistManager",
                Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is on disk
                // before the following broadcast is sent.
                editor.commit();
            }
        }
    }

}
