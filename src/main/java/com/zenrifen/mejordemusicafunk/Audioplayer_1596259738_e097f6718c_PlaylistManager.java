/*
 * Loads, expands and saves a playlist on the IntentService worker thread, stores each phase as a
 * PlaylistStatus in private SharedPreferences and reports results through local broadcasts.
 * onHandleIntent dispatches on the action suffix. LOAD reads a saved playlist through
 * loadPlaylist. EXPAND builds a full playlist from the static currentPlaylist stub and four
 * string-array resources with Playlist.PlaylistExpander, and may save it afterwards. SAVE writes
 * currentPlaylist through savePlaylist. CANCEL is handled in onStartCommand on the main thread,
 * which sets the volatile fields that the worker checks. The static currentPlaylist and the
 * persisted status outlive the instance, so other components read them through getCurrentPlaylist,
 * readStatus and the isLoading, isSaving and isExpanding helpers.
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

public class Audioplayer_1596259738_e097f6718c_PlaylistManager extends IntentService {

    /**
     * Obtained in onCreate; every broadcast helper sends through it, so no broadcast can go out
     * before onCreate has run.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile. Nothing in this class clears it, so once CANCEL arrives
     * every later LOAD or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Replaced for each EXPAND and kept in a field so that onStartCommand and onDestroy, on the
     * main thread, can cancel an expansion that is in progress.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Replaced by each load or save and kept for the same cross-thread cancellation as the
     * expander.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast put its name in the STATUS extra, so callers set the status
     * before they broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builds an explicit LOAD intent for this service with a maximum age of 0. That makes
     * loadPlaylist skip its age check and accept a saved playlist of any age, whereas an intent
     * without the extra gets the one-day default.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1596259738_e097f6718c_PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Static so it survives the service instance. It is set by a successful LOAD or EXPAND and by
     * setCurrentPlaylist, and it is the stub that EXPAND expands and the playlist that SAVE
     * writes.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns null when the saved playlist is stale, missing or unreadable, or when the loader
     * reports cancelled or failed. Only the fresh path reads the playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                final long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancelled or failed load sets no status here, so the caller's LOADING value
                // remains and null is returned.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long loadedAt = loader.savedAt;
                    // Example: with maxAgeMillis 86,400,000 and a playlist saved 90,000,000 ms
                    // before now, age exceeds the maximum and the result is STALE; with
                    // maxAgeMillis 0 the same playlist is returned as FRESH.
                    final long age = now - loadedAt;
                    // A positive maximum age rejects saved playlists that are too old or dated in the future
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException t) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that writeStatus persisted in the same preferences file, so callers outside
     * the service can poll progress; an absent file or key yields UNKNOWN. valueOf maps a stored
     * constant name back, and it throws IllegalArgumentException for a string that matches no
     * constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e097f6718c.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                final String value = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(value);
            }
        }
        return status;
    }

    /**
     * Shared prefix for both incoming action names and outgoing broadcast actions, so senders and
     * receivers must append the same suffixes.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e097f6718c.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips saving and falls through to ERROR_SAVING
     * with an error broadcast, and so does an IOException from save. Only a successful save
     * returns early, with SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted copy in step; other components see only the persisted one,
     * through readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e097f6718c.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus can read the status as soon as
                // setStatus returns; all callers run on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1596259738_e097f6718c_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1596259738_e097f6718c_PlaylistManager() {
        super("Audioplayer_1596259738_e097f6718c_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While status is SAVING the loader is left untouched; otherwise a running or pending loader
     * has its state set to CANCELLED directly. The expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (this.loader != null) {
                if (this.loader.isRunning() || this.loader.isPending()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. Each LOAD,
     * EXPAND or SAVE ends by setting a status and sending a broadcast.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // Without the extra the maximum age defaults to 24 * 60 * 60 * 1000 = 86,400,000
                // ms.
                final long maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) (24 * 60 * 60 * 1000));
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // The load counts as cancelled if the CANCEL flag is set or either worker
                    // reports cancellation. The expander checked here may be left over from an
                    // earlier EXPAND on this instance.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before AudioService and receivers
                                // are told, so a receiver that calls getCurrentPlaylist sees the
                                // new playlist.
                                Audioplayer_1596259738_e097f6718c_PlaylistManager.currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.localBroadcastManager.sendBroadcast(broadcast);
                            }
                            return;
                        }
                        // Reached when loadPlaylist returned null. The STATUS extra then carries
                        // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the loader
                        // reported failure.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                        this.localBroadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist stub = Audioplayer_1596259738_e097f6718c_PlaylistManager.currentPlaylist;
                if (stub != null) {
                    final String stubId = stub.id;
                    // Each resource id defaults to 0 when its extra is missing, and getStringArray
                    // throws Resources.NotFoundException for an id that names no resource.
                    final int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                    boolean save = false;
                    // Saving after expansion is read only when the filename is not empty. A null
                    // filename still passes this test, and savePlaylist then ends as ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stub.id);
                        return;
                    } else if (stub != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the stub's id and title, and the lines
                            // below copy the rest of the stub's metadata onto it before expanding.
                            this.expander = new Playlist.PlaylistExpander(stub.id, stub.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.metadataCacheEnabled = stub.metadataCacheEnabled;
                                this.expander.author = stub.author;
                                this.expander.description = stub.description;
                                this.expander.category = stub.category;
                                playlist = this.expander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // An expansion cancelled from onStartCommand while running ends as
                    // CANCELLED_EXPANDING, even if build returned a playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stubId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent intent1 = new Intent();
                            intent1.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1596259738_e097f6718c_PlaylistManager.currentPlaylist = playlist;
                            intent1.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.localBroadcastManager.sendBroadcast(intent1);
                        }
                        // savePlaylist overwrites EXPANDED with SAVING and then with SAVED or
                        // ERROR_SAVING, so after a save the persisted status no longer reads
                        // EXPANDED.
                        if (save) {
                            savePlaylist(playlist, filename);
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, stubId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1596259738_e097f6718c_PlaylistManager.currentPlaylist, intent.getStringExtra(
                        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
                return;
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued for onHandleIntent, so CANCEL reaches
     * the flag, loader and expander while an earlier intent is still being handled. The CANCEL
     * intent is still passed to super, so it later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
