/*
 * Runs playlist work as an IntentService. LOAD, EXPAND and SAVE intents are handled one at a time
 * on a worker thread in onHandleIntent. CANCEL is acted on earlier, in onStartCommand on the main
 * thread, so it can flag a job that is already running. Each step goes through setStatus, which
 * keeps the status in a field and in shared preferences, so static helpers such as getStatus and
 * isLoadingOrExpanding can read it from any ContextWrapper. A loaded or expanded playlist is held
 * in the static currentPlaylist, handed to AudioService, and announced with local broadcasts that
 * carry filename, playlist id or status extras.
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

public class Audioplayer_1596259739_7e47f50eed_PlaylistManager extends IntentService {
    /**
     * Volatile, like status, expander and cancelled, because onStartCommand and onDestroy on the
     * main thread read and cancel the loader or expander that the worker thread assigns.
     */
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    /**
     * Starts as UNKNOWN. broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name into
     * the STATUS extra, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so getPlaylist and setPlaylist share it with other classes; LOAD and EXPAND replace
     * it, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL in onStartCommand; onHandleIntent checks it before expanding and after
     * loading.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596259739_7e47f50eed_PlaylistManager() {
        super("Audioplayer_1596259739_7e47f50eed_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service with action LOAD. Max age is set to 0, which
     * loadPlaylist treats as accepting the stored copy however old it is; without this extra,
     * onHandleIntent would default to 86,400,000 ms (24 × 60 × 60 × 1000, one day).
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1596259739_7e47f50eed_PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);

        return intent;
    }

    /**
     * Returns the stored playlist only when the loader finished without cancelling or failing and
     * the copy is young enough; otherwise it returns null and leaves the reason in status. A
     * cancelled or failed load that throws nothing leaves status at LOADING, and onHandleIntent
     * then reports that.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        PlaylistStatus exStatus;
        Playlist playlist = null;

        if (this.loader != null) {
            try {
                // Read before load, so age is measured from when loading began. Example: savedAt
                // 1,000 ms before now with max age 86,400,000 gives age 1,000 and FRESH; a savedAt
                // later than now gives a negative age and STALE, unless max age is 0 or less.
                long currentMillis = System.currentTimeMillis();
                this.loader.load(this, playlistFilename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long age = currentMillis - this.loader.savedAt;
                    // A non-positive max age accepts the stored copy regardless of its age.
                    if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its clause must come
                // first; otherwise a missing file would be reported as ERROR_LOADING instead of
                // NOT_FOUND.
                exStatus = PlaylistStatus.NOT_FOUND;
                setStatus(exStatus);
            } catch (IOException e1) {
                e1.printStackTrace();
                exStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(exStatus);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so a caller without a reference to the running service can still
     * see progress; returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager", Context.MODE_PRIVATE);
        if ((statusPrefs != null) && statusPrefs.contains("STATUS")) {
            String name = statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf needs the stored string to be the exact name of a PlaylistStatus constant,
            // which saveStatus provides by writing name().
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    /**
     * The action and broadcast strings in this class are this prefix followed by "action." or
     * "broadcast."; the extra keys use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist without any broadcast or status change.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. If either is missing, or the write
     * throws IOException, status becomes ERROR_SAVING and an error broadcast is sent; on success
     * status becomes SAVED before PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist != null) && (playlistFilename != null) && (!"".equals(playlistFilename))) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist for writing and replaces this.loader; onDestroy
            // leaves it alone while status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, playlistFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFilename);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                    return;
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", this.status);
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFilename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sp = getSharedPreferences(
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so a getStatus call right after this returns the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers set the failure status first. The filename and
     * playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; a service's onCreate runs before onStartCommand and
        // onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancels loading or expanding work still in progress when the service is destroyed. The
        // loader is skipped while status is SAVING, so a write in progress is not cancelled here.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent intent2 = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.LOAD".equals(action)) {
                // Status becomes LOADING before the filename is checked, so isLoadingOrExpanding
                // reports the job at once.
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // Any of three cancel signals (the CANCEL flag, a cancelled loader or a
                    // cancelled expander) turns the result into CANCELLED_LOADING, even if a
                    // playlist came back.
                    if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled()))) {
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent1.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist and AudioService are updated before the broadcast,
                            // so a receiver calling getPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            intent1.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFilename);
                            intent1.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(intent1);
                        }
                        else {
                            // A null playlist here means status is STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING left by a failed load; the STATUS extra
                            // tells receivers which.
                            Intent intent3 = new Intent();
                            intent3.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            intent3.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
                            intent3.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFilename);
                            this.broadcastManager.sendBroadcast(intent3);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    // Reached for a null or empty filename, before any loader is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist already held; without one it ends as
                // ERROR_EXPANDING with no filename or id.
                Playlist source = currentPlaylist;
                if (source != null) {
                    // Taken before expanding, so later error broadcasts carry the source id even
                    // when expansion yields nothing.
                    String playlistId = source.id;
                    // Each of the four resource-id extras must name a string-array resource,
                    // because getStringArray is called with each of them.
                    int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                    // A save follows only when SAVE_AFTER_EXPANDING is true and filename is not
                    // empty, and it runs after the PLAYLIST_EXPANDED broadcast.
                    boolean saveAfter = (!"".equals(filename))
                            && (intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist playlist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander is seeded with the source playlist's settings before
                                // expand is called with the arrays read from resources.
                                this.expander.metadataCacheEnabled = source.metadataCacheEnabled;
                                this.expander.playlistCacheEnabled = source.playlistCacheEnabled;
                                this.expander.inBuiltMetadataPolicy = source.inBuiltMetadataPolicy;
                                this.expander.cached = source.cached;

                                // If the expander is cancelled during expand, the check below
                                // reports CANCELLED_EXPANDING even when build still returned a
                                // playlist.
                                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before expanding began; already reported above.
                    } else if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            intent2 = new Intent();
                            intent2.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory("android.intent.category.DEFAULT");
                            // The expanded playlist replaces the shared one before the broadcast,
                            // so receivers see it through getPlaylist.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(intent2);
                        }
                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when getResources returned null or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when there
                // is none.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here because onStartCommand runs on the main thread as each intent
        // arrives, while onHandleIntent would only see it after the running job finished.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_7e47f50eed.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag plus the cancelled loader and expander make the job in progress end as
                // cancelled; stopSelf then asks the service to stop.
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
        // Every intent, CANCEL included, is still passed on to IntentService to be queued;
        // onHandleIntent does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
