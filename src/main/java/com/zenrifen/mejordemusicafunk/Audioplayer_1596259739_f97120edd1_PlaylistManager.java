/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast whose action starts with getPrefix(). Every step
 * records a PlaylistStatus in the volatile field and in a SharedPreferences file, so the static
 * readStatus and is… helpers can report progress from any ContextWrapper without binding to the
 * service. A successful LOAD or EXPAND stores its result in the static currentPlaylist, which
 * later EXPAND and SAVE requests read, so EXPAND and SAVE only have a playlist to work on after a
 * LOAD or setCurrentPlaylist. A CANCEL intent is handled in onStartCommand on the calling thread:
 * it sets flags that the worker checks after loading or expanding.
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

public class Audioplayer_1596259739_f97120edd1_PlaylistManager
extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy and broadcastError; volatile so each
     * thread sees the latest value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Hold the loader or expander of the current job so that onStartCommand and onDestroy, which
     * run on the main thread, can cancel it while the worker is still inside it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL request; no method in this class sets it back to false.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it is shared by every instance of this service in the process and is still set
     * after the service is destroyed.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1596259739_f97120edd1_PlaylistManager() {
        super("Audioplayer_1596259739_f97120edd1_PlaylistManager");
    }

    /**
     * Rejects a null playlist and a null or empty file name before doing anything. Both that case
     * and an IOException from save fall through to ERROR_SAVING and an error broadcast carrying
     * the file name, which broadcastError leaves out when it is null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) return;
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Status becomes SAVED and PLAYLIST_SAVED is sent only after save returns without
                // throwing.
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Builds a LOAD request with a max age of 0, so a load started this way is never turned down
     * as stale.
     */
    static Intent loadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f97120edd1.PlaylistManager.action.LOAD", null, context, Audioplayer_1596259739_f97120edd1_PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, finds no file or hits an
     * IOException.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        // A new loader is stored in the field first so that a cancel arriving during load can
        // reach it.
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader == null) return playlist;
        PlaylistStatus playlistStatus;
        try {
            // The time is taken before loading, so the age is measured from the start of the
            // request.
            long now = System.currentTimeMillis();
            this.loader.load(this, fileName);
            // A cancelled or failed load returns null without setting a status, so the status
            // stays LOADING as set by onHandleIntent.
            if (this.loader.isCancelled()) return playlist;
            if (this.loader.hasFailed()) {
                return playlist;
            }
            // Example: with maxAge 86400000 and a playlist saved 172800000 ms before now, age is
            // 172800000, which exceeds maxAge, so the result is STALE. A savedAt later than now
            // gives a negative age, which is also STALE.
            long age = now - this.loader.savedAt;
            // A non-positive maximum age accepts any saved playlist
            if (maxAge > 0L && (age < 0L || age > maxAge)) {
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = this.loader.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            return playlist;
        }
        catch (FileNotFoundException fileNotFoundException) {
            // NOT_FOUND is caught before the general IOException case because
            // FileNotFoundException is a subclass of it.
            playlistStatus = PlaylistStatus.NOT_FOUND;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            playlistStatus = PlaylistStatus.ERROR_LOADING;
        }
        this.setStatus(playlistStatus);
        return playlist;
    }

    /**
     * Returns UNKNOWN when the preferences file or the STATUS key is missing; otherwise the stored
     * enum name is turned back into a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The preferences file name is the prefix without its trailing dot, for example
        // "….PlaylistManager." becomes "….PlaylistManager", the same name putStatus writes to.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix().substring(0, -1 + Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix().length()), 0);
        if (sharedPreferences == null) return playlistStatus;
        if (!sharedPreferences.contains("STATUS")) return playlistStatus;
        String defaultName = playlistStatus.name();
        String storedName = sharedPreferences.getString("STATUS", defaultName);
        // valueOf throws IllegalArgumentException for a name that matches no PlaylistStatus
        // constant.
        return PlaylistStatus.valueOf(storedName);
    }

    /**
     * Shared start of every action, broadcast and preferences name this class uses; callers build
     * intents by appending "action.LOAD" and the like.
     */
    public static String getPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f97120edd1.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Updates the in-memory field and the shared preferences together, so the static readers and
     * broadcastError see the same status.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.putStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the stored status is in place before the broadcast that
     * follows it is sent.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        String preferencesName = Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix().substring(0, -1 + Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix().length());
        SharedPreferences sharedPreferences = this.getSharedPreferences(preferencesName, 0);
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) return;
        editor.putString(key, playlistStatus.name());
        editor.commit();
    }

    /**
     * Carries the current status name so receivers can tell why the request failed; the file name
     * and playlist id are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These three helpers read only the persisted status, so they work from any component even
     * while no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1596259739_f97120edd1_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1596259739_f97120edd1_PlaylistManager.readStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING) return true;
        if (playlistStatus == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1596259739_f97120edd1_PlaylistManager.readStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING) return true;
        if (playlistStatus == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so onCreate must have run before
        // onHandleIntent, which the service lifecycle ensures.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so a save in progress is allowed
        // to finish when the service is destroyed.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each action has its own branch; any other action, including CANCEL once onStartCommand
        // has handled it, does nothing here.
        if (intent == null) return;
        String action = intent.getAction();
        if ((Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "action.LOAD").equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
            // A missing max age defaults to 86400000 ms, which is 24 hours.
            long maxAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (fileName != null && !"".equals(fileName)) {
                Playlist playlist = this.loadPlaylist(fileName, maxAge);
                // Checked before the result is used, so a playlist that did load is dropped once
                // any cancel has been requested.
                if (this.cancelled
                        || (this.loader != null && this.loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The static playlist is replaced before AudioService is told and before the
                    // broadcast, so receivers that call getCurrentPlaylist get the new one.
                    Audioplayer_1596259739_f97120edd1_PlaylistManager.setCurrentPlaylist(playlist);
                    AudioService.onPlaylistLoaded(playlist);
                    loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                    loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcaster.sendBroadcast(loadedIntent);
                    return;
                }
                // Sent for a null result; the status extra tells STALE, NOT_FOUND and
                // ERROR_LOADING apart, or still reads LOADING after a failed or cancelled loader.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
                this.broadcaster.sendBroadcast(notLoadedIntent);
                return;
            }
            // Reached when the file name is null or empty.
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(fileName, null);
            return;
        }
        if ((Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "action.EXPAND").equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expands the playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist; with
            // none the branch ends in ERROR_EXPANDING with no file name or id.
            Playlist playlist = Audioplayer_1596259739_f97120edd1_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                String playlistId = playlist.id;
                boolean saveAfterExpanding = false;
                // Each missing id defaults to 0, and all four are passed to getStringArray, so
                // callers are expected to supply every one.
                int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // A null file name passes this test, so saving can still be asked for;
                // savePlaylist then rejects the null name and reports ERROR_SAVING.
                if (!"".equals(fileName)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                Playlist expandedPlaylist = null;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    return;
                } else {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        Playlist.PlaylistExpander playlistExpander;
                        // The new expander is stored in the field before expand runs, so a cancel
                        // request can reach it mid-expansion.
                        this.expander = playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.author = playlist.author;
                        playlistExpander.description = playlist.description;
                        playlistExpander.category = playlist.category;
                        playlistExpander.imageUrl = playlist.imageUrl;
                        expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
                // Checked after expanding, so a cancelled expansion discards its result even when
                // one was built.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    // The expanded playlist replaces the current one before the broadcast, and
                    // PLAYLIST_EXPANDED is sent before any save, so receivers see it ahead of
                    // PLAYLIST_SAVED or the save error.
                    Audioplayer_1596259739_f97120edd1_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                    expandedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    this.broadcaster.sendBroadcast(expandedIntent);
                    if (saveAfterExpanding) {
                        this.savePlaylist(expandedPlaylist, fileName);
                        return;
                    }
                } else {
                    // A null Resources object leaves expandedPlaylist null, which also ends here.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
        }
        if ((Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "action.SAVE").equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
            Playlist playlist = Audioplayer_1596259739_f97120edd1_PlaylistManager.getCurrentPlaylist();
            String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
            this.savePlaylist(playlist, fileName);
        }
    }

    // Cancel requests are acted on here, before the queued work reaches onHandleIntent
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be busy, so the volatile flag and the
        // loader and expander fields let a running job see the cancel.
        if (intent != null && (Audioplayer_1596259739_f97120edd1_PlaylistManager.getPrefix() + "action.CANCEL").equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // The CANCEL intent is still passed to the superclass after stopSelf, so it also goes
            // through onHandleIntent's checks.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
