/*
 * Loads, expands and saves one shared playlist on an IntentService worker thread, with
 * onHandleIntent choosing the work by intent action. A CANCEL intent is caught in onStartCommand
 * on the main thread, so it can flag the loader and expander while earlier work is still running.
 * Every status change goes through setStatus, which keeps it in a field and persists it to
 * SharedPreferences, where the static getStatus and is* queries read it without needing the
 * service instance. The static currentPlaylist is the state the actions share: LOAD and EXPAND
 * replace it, and EXPAND and SAVE read it. Outcomes are reported as local broadcasts.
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
     * Static, so it outlives any one service instance; setCurrentPlaylist and getCurrentPlaylist
     * give other classes access to it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker. Nothing in this class resets it, so once set it stays true for this instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile for the same reason: onStartCommand and onDestroy cancel it from the main thread
     * while the worker runs it.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
     * read it to report which failure happened.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596259738_52d49673cb_PlaylistManager");
    }

    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.LOAD", null,
                context, PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, because that check only
        // applies when maxAgeMillis > 0.
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the header first, and reads the playlist body only when the load was not cancelled,
     * did not fail, and is not too old. It returns null on cancellation or header failure without
     * changing the status, which stays LOADING. Example: with maxAgeMillis 86400000 and now −
     * timestamp = 90000000, the result is STALE and null. A negative age, from a timestamp after
     * now, is also STALE.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before reading starts, so onStartCommand or onDestroy can mark it
        // CANCELLED during a long read.
        this.loader = new Playlist.PlaylistLoader();
        if(this.loader == null) {
            return null;
        }

        try {
            // Taken before the header is read, so the age is measured from the moment the load
            // began.
            long now = System.currentTimeMillis();
            this.loader.readHeader(this, fileName);
            if(!this.loader.isCancelled()) {
                if(this.loader.isFailed()) {
                    return null;
                }

                long age = now - this.loader.timestamp;
                if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = this.loader.readPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                return playlist;
            }
        }
        catch(FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch(IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * A missing preference or missing key gives UNKNOWN. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager", 0);
        if((preferences != null) && (preferences.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", status.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        if(playlist != null) {
            if(fileName != null) {
                if(!"".equals(fileName)) {
                    // savePlaylist sets SAVING itself, so it also works when called from EXPAND,
                    // where the status was EXPANDED.
                    this.setStatus(PlaylistStatus.SAVING);
                    this.loader = new Playlist.PlaylistLoader(playlist);
                    if(this.loader == null) {
                        return;
                    }

                    try {
                        this.loader.write(this, fileName);
                        this.setStatus(PlaylistStatus.SAVED);
                        this.broadcastPlaylistSaved(fileName);
                        return;
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached for a null playlist, a null or empty file name, or an IOException from write.
        // The error broadcast carries the file name, which may be null.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * The field is updated before the preference, and commit writes synchronously, so a getStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager",
                0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast includes the current status name, so receivers tell failures apart by it.
     * Every caller sets the status just before calling this. Null file name or playlist id extras
     * are left out.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
        if(fileName != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        }

        if(playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper wrapper) {
        // Reads the persisted status, so callers learn the service's state from any
        // ContextWrapper.
        boolean expanding = PlaylistManager.getStatus(wrapper) == PlaylistStatus.EXPANDING;
        return expanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        PlaylistStatus current = PlaylistManager.getStatus(wrapper);
        return ((current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING)) ? true : false;
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        PlaylistStatus current = PlaylistManager.getStatus(wrapper);
        return ((current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING)) ? true : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onHandleIntent, since every broadcast path uses broadcastManager;
        // IntentService calls onCreate before handling intents.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving (status SAVING) is left alone. Only a loader that is queued or
        // running during a load is marked cancelled.
        if((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isQueued()) || (this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if((this.expander != null) && ((this.expander.isQueued()) || (this.expander.isRunning()))) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        String fileNameExtra = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
        if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(fileNameExtra);
            // The default of 86400000 ms (one day) applies only when the extra is absent;
            // createLoadIntent always sends 0.
            long maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            Playlist playlist = null;
            if(fileName != null && !"".equals(fileName)) {
                playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // loadPlaylist returns null on cancellation without setting a status, so this
                // check turns that case into CANCELLED_LOADING. An expander kept from an earlier
                // EXPAND on this instance also counts if it was cancelled.
                if((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }

                if(playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The shared playlist is replaced and AudioService is told before the
                    // broadcast goes out, so receivers that call getCurrentPlaylist see the new
                    // one.
                    PlaylistManager.currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                    loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
            }
            else {
                // A null or empty file name fails at once, without creating a loader.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }

            // Reached only when loadPlaylist returned null without cancellation. The status sent
            // is then STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a header failure.
            if(playlist == null) {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
        }
        else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on whatever a prior LOAD or setCurrentPlaylist left here; with none,
            // control reaches the ERROR_EXPANDING report with no ids.
            Playlist source = PlaylistManager.currentPlaylist;
            if(source != null) {
                String playlistId = source.id;
                // Callers must supply all four array resource ids: 0 is not a valid resource id,
                // and getStringArray throws Resources.NotFoundException for it.
                int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra(fileNameExtra);
                // An empty file name disables saving. A null file name does not, and savePlaylist
                // then reports ERROR_SAVING. Example: a null name with SAVE_AFTER_EXPANDING true
                // expands the playlist and then fails the save.
                boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded = null;
                // Unlike LOAD, EXPAND checks the flag before doing the work, so a CANCEL that came
                // first skips the expansion entirely.
                if(this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, source.id);
                    return;
                }
                else if(source != null) {
                    Resources resources = this.getResources();
                    if(resources != null) {
                        this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                        if(this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The source's metadata, options, settings and extras are copied onto
                            // the expander, so the expanded playlist keeps them along with the
                            // added tracks.
                            Playlist.PlaylistExpander currentExpander = this.expander;
                            currentExpander.metadata = source.metadata;
                            currentExpander.options = source.options;
                            currentExpander.settings = source.settings;
                            currentExpander.extras = source.extras;
                            expanded = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrives while build runs is detected here and takes priority over
                // any playlist it produced, so a cancelled expansion never replaces
                // currentPlaylist.
                if(this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }

                if(expanded != null) {
                    // EXPANDED is persisted before AudioService is notified. An optional save
                    // afterwards moves the status on to SAVING, then SAVED or ERROR_SAVING.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if(expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        PlaylistManager.currentPlaylist = expanded;
                        expandedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }

                    if(saveAfterExpanding) {
                        this.savePlaylist(expanded, fileName);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }

                return;
            }

            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
        }
        else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // A null currentPlaylist or a missing file name extra ends in ERROR_SAVING with an
            // error broadcast.
            this.savePlaylist(PlaylistManager.currentPlaylist,
                    intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
        }
        else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so cancellation reaches a load or
        // expansion already running on the worker. The CANCEL intent is still passed to super and
        // queued, and onHandleIntent ignores it. stopSelf then asks the service to stop.
        if((intent != null) && ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_52d49673cb.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            this.cancelled = true;
            if(this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if(this.expander != null) {
                this.expander.cancel();
            }

            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
