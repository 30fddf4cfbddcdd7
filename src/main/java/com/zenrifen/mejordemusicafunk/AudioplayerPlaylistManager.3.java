/*
 * Background service that loads a saved playlist, expands the shared playlist from resource
 * arrays, and saves it. Work arrives as LOAD, EXPAND and SAVE intents, which onHandleIntent runs
 * one at a time on the IntentService worker thread. CANCEL is acted on earlier, in onStartCommand
 * on the main thread, through the volatile fields. Each step records a PlaylistStatus both in a
 * field and in SharedPreferences, so other components can poll progress through readStatus and the
 * is* helpers. Results are sent as local broadcasts, and the loaded or expanded playlist is kept
 * in a static field that getCurrentPlaylist returns.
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

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
     * The shown code never clears it.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate. Every broadcast here goes through it, so results reach only receivers
     * inside this app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Holds the most recent expander, replaced on each EXPAND, so a cancel reaches only the
     * expansion currently tracked.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Holds the most recent loader; both loadPlaylist and savePlaylist replace it. onDestroy and
     * CANCEL mark whichever one is stored.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * The last status set. Error and not-loaded broadcasts copy its name, and saveStatus mirrors
     * it under "STATUS".
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives this service instance. A successful load, an expansion or
     * setCurrentPlaylist replaces it, and SAVE writes whatever it holds.
     */
    private static Playlist sharedPlaylist;

    public AudioplayerPlaylistManager() {
        // The string passed to IntentService names its worker thread.
        super("Audioplayer_1596259738_f29288a78a_PlaylistManager");
    }

    /**
     * The max age of 0 makes loadPlaylist skip the age check, so a playlist loaded through this
     * intent is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the read was neither cancelled nor failed and passed the age
     * check; every other outcome returns null. A failed or cancelled read sets no status here, so
     * the caller's LOADING remains.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before the file so that the read time is not counted in the
                // playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.read(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 (24 h) and a timestamp 25 h old, age is
                    // 90000000, which exceeds the limit, so the result is STALE and null.
                    long age = currentTimeMillis - this.loader.timestamp;
                    // With a positive maximum age, a playlist saved too long ago or in the future is stale
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.getPlaylist(this);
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
     * Reads the status persisted by saveStatus, so it works from any context in the app. With no
     * preferences or no "STATUS" key it returns UNKNOWN. A stored string that is not an enum name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager", 0);
        return (prefs == null || !prefs.contains("STATUS")) ? defaultStatus : PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Every action and broadcast name used here begins with this prefix; the extra keys use a
     * shorter one.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist without any status change or broadcast; the next SAVE or EXPAND
     * acts on it.
     */
    static void setCurrentPlaylist(Playlist toSet) {
        sharedPlaylist = toSet;
    }

    /**
     * A null playlist, or a null or empty name, fails at once with ERROR_SAVING and an error
     * broadcast carrying only the name. Otherwise the status moves to SAVING, then to SAVED with a
     * PLAYLIST_SAVED broadcast, or to ERROR_SAVING if write throws.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Keeps the field and the persisted copy in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    /**
     * Sent only after write returns without an exception.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the calling thread, so readStatus in other components sees
     * the new value once this returns.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Receivers tell the failure kind from the status name, for example ERROR_LOADING or
     * CANCELLED_EXPANDING. The file name and playlist id are added only when non-null, and the
     * shown callers pass at most one of them.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving below.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any broadcast; IntentService calls onCreate before delivering intents to
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels the loader only when the status is not SAVING and the loader is active or pending,
     * so a save in progress is not marked cancelled here. The expander is cancelled whenever it is
     * active or pending.
     */
    @Override
    public void onDestroy() {
        if (!(status == PlaylistStatus.SAVING || loader == null || (!loader.isActive() && !loader.isPending()))) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (!(expander == null || (!expander.isActive() && !expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. LOAD, EXPAND and SAVE each end in a status and, except SAVE with
     * a valid playlist and name, in a broadcast. A CANCEL intent reaching here does nothing,
     * because onStartCommand has already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before the name is checked, so an empty or missing name moves the
                // status from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // The 24 h default (86400000 ms) applies only when the extra is absent;
                // createLoadIntent always supplies 0.
                long maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked after the read finishes and takes precedence over a
                // result, so a playlist read before a cancel is discarded and sharedPlaylist is
                // left unchanged.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    // The shared playlist is stored before AudioService is told and the broadcast
                    // goes out, so a receiver calling getCurrentPlaylist gets the new one.
                    sharedPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    // The status explains the outcome, for example STALE or NOT_FOUND. It is still
                    // LOADING when the loader reported failure without throwing.
                    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on a playlist that is already shared. With none, it ends in
                // ERROR_EXPANDING and an error broadcast with neither a name nor an id.
                Playlist current = sharedPlaylist;
                if (current != null) {
                    String playlistId = current.id;
                    // The four resource ids default to 0, which names no resource, so the caller
                    // must supply all of them for getStringArray to succeed.
                    int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag to be true and the name not to be empty. A missing
                    // name passes this test and later gives ERROR_SAVING in savePlaylist.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;
                    Playlist expanded = null;
                    // This check runs before any resources are read, so a cancel that has already
                    // arrived costs no expansion work.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Artist, album, artwork and link are copied from the current
                                // playlist before expand runs; id and name go in through the
                                // constructor.
                                this.expander.artist = current.artist;
                                this.expander.album = current.album;
                                this.expander.artwork = current.artwork;
                                this.expander.link = current.link;
                                expanded = this.expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }
                    // A cancel during expand wins over any result, and the error carries the id
                    // captured before expansion.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist; sharedPlaylist is replaced only below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // The shared playlist is replaced before the broadcast, so receivers
                            // read the expanded version.
                            sharedPlaylist = expanded;
                            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is shared at this moment; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(sharedPlaylist, intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
            } else {
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    /**
     * Runs on the main thread for every start request. Intents other than CANCEL pass straight to
     * the superclass queue. CANCEL marks the loader and expander and stops the service, and the
     * CANCEL intent itself is still queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancellation is handled here so it takes effect before queued work runs
        if (intent != null && "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f29288a78a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
