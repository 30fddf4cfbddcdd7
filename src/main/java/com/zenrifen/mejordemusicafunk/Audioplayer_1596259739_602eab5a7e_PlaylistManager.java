/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * stores each stage as a PlaylistStatus in private SharedPreferences, and reports results through
 * LocalBroadcastManager. A load reads a saved playlist with Playlist.PlaylistLoader, rejects it as
 * stale when it is too old, and on success puts it in the static currentPlaylist and passes it to
 * AudioService. An expand builds a new playlist from currentPlaylist's metadata and four
 * string-array resources named in the intent, replaces currentPlaylist, and can go on to save it.
 * Cancel intents are acted on in onStartCommand, so they can flag the loader and expander while
 * the worker is busy.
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
 * This Service loads, expands and saves Playlists in a background thread, and
 * then broadcasts an action when that operation has completed.
 */
public class Audioplayer_1596259739_602eab5a7e_PlaylistManager extends IntentService {
    
    /**
     * Broadcast actions
     */
    private static final String PREFIX =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_602eab5a7e.PlaylistManager.";
    
    /**
     * Each of these broadcasts carries the category CATEGORY_DEFAULT; a loaded broadcast also
     * carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
     */
    public static final String ACTION_PLAYLIST_LOADED =PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Error broadcasts carry EXTRA_STATUS with the status name, plus the filename or playlist id
     * when the failing path knows one.
     */
    public static final String ACTION_ERROR =PREFIX + "broadcast.ERROR";
    /**
     * Sent when a load ends without a playlist; EXTRA_STATUS gives the reason (STALE, NOT_FOUND,
     * ERROR_LOADING), and it stays LOADING when the loader reports failure without throwing.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED =PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /**
     * Returns the prefix shared by every action and broadcast-action name; the extras use a
     * different prefix.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }
    
    /**
     * Intent Actions
     */
    private static final String ACTION_LOAD =PREFIX + "action.LOAD";
    /**
     * The load action is private and only createLoadIntent builds it; these three are public, so
     * callers build expand, save and cancel intents themselves.
     */
    public static final String ACTION_EXPAND =PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE =PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL =PREFIX + "action.CANCEL";
    
    /**
     * Intent Extras
     */
    public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    /**
     * In outgoing broadcasts this holds a PlaylistStatus constant name.
     */
    public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    /**
     * These four ids name string-array resources; any absent extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of zero or less turns off the age check; when the extra is absent, 24 hours is used.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; a null filename still reaches
     * savePlaylist, which reports ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Shared prefs. in which the status is written
     */
    private static final String PREFS_NAME =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_602eab5a7e.PlaylistManager";
    /**
     * Key under which setStatus stores the enum name that readStatus parses back.
     */
    private static final String STATUS = "STATUS";
    
    /**
     * Defaults
     */
    private static final Long DEFAULT_MAX_AGE_MILLISECS = Long.valueOf(24*60*60*1000L);
    
    /**
     * The Loader, and the Builder. *
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Volatile because onStartCommand and onDestroy read these fields on the main thread while
     * onHandleIntent replaces them on the worker thread; loader is also replaced for each save.
     */
    private volatile Playlist.PlaylistExpander builder;
    
    /**
     * So the service can broadcast its status
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * The playlist 
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set, kept in step with the stored one by setStatus;
     * broadcasts report this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Cancel flag
     */
    private volatile boolean cancelled;
    
    
    /**
     * Static method to read the current status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        
        // UNKNOWN is returned when the key has never been written.
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // Only saveStatus writes this key, always with an enum name; valueOf throws
            // IllegalArgumentException for any other string.
            savedStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return savedStatus;
    }
    
    /**
     * currentPlaylist is static, so it outlives each service instance; expand and save act on
     * whatever it holds, so a load or setCurrentPlaylist must come first.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * EXPANDING counts as both loading and saving, so during an expand isLoading and isSaving both
     * return true.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Max age 0 makes loadPlaylist skip the staleness check, so a saved playlist is accepted
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_602eab5a7e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    public Audioplayer_1596259739_602eab5a7e_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super("Audioplayer_1596259739_602eab5a7e_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Must be set before any intent is handled, because every outcome is broadcast through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // IntentService runs queued intents one at a time on its worker thread, so a cancel
        // waiting in that queue would only run after the current job; checking here makes it take
        // effect at once.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            
            // The worker reads this after a load finishes and before an expand starts.
            cancelled = true;
            
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels a loader or expander
            // that is still running or pending.
            stopSelf();
        }
        // The cancel intent is still queued, but onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override 
    public void onDestroy() {
        
        // The loader is left alone while status is SAVING, so a save under way is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent != null) {
            
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                
                // Stored before the filename check, so readStatus reports loading for the whole
                // attempt.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS.longValue());
                
                // A null filename gives an error broadcast with no filename extra; an empty one
                // includes it.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist leaves status at STALE, NOT_FOUND, ERROR_LOADING or FRESH, or at
                // LOADING if the loader failed without throwing.
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    
                // A cancel overrides the load result: CANCELLED_LOADING is reported even when a
                // playlist was read.
                if (this.cancelled || (loader != null && loader.isCancelled()) ||
                        (this.builder != null && this.builder.isCancelled()) ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                if (playlist == null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }
                
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before AudioService is notified and before
                    // the broadcast, so getCurrentPlaylist already returns it when receivers run.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                
                setStatus(PlaylistStatus.EXPANDING);
                
                // Takes a local copy, so a setCurrentPlaylist call during the expand does not
                // change the input.
                final Playlist playlistToExpand = currentPlaylist;
                
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;
                    boolean saveAfterExpanding = false;
                    
                    // All four extras must name existing string-array resources; an absent extra
                    // gives id 0, which getStringArray rejects with Resources.NotFoundException.
                    final int filesResId = 
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        
                    final int titlesResId = 
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        
                    final int descriptionsResId = 
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        
                    final int trackTypesResId = 
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        
                    final String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                    if (!"".equals(outputFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }
                    
                    Playlist playlist = null;
                    
                    // The cancelled flag is only checked before the expand starts; after that,
                    // only builder.cancel() can stop it.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    }
                    else if (playlistToExpand != null) {
                        
                        final Resources res = getResources();
                        
                        if (res != null) {
                            // The expander starts from the source id and title; the lines below
                            // copy the rest of its metadata so the expanded playlist keeps it.
                            builder = new Playlist.PlaylistExpander(
                                    playlistToExpand.id, playlistToExpand.title);
                            if (builder != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                final Playlist.PlaylistExpander expander = builder;
                                expander.description = playlistToExpand.description;
                                expander.imageUrl = playlistToExpand.imageUrl;
                                expander.author = playlistToExpand.author;
                                expander.category = playlistToExpand.category;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // A cancel that reached builder.cancel() during the expand is reported even if
                    // build() returned a playlist.
                    if (builder != null && this.builder.isCancelled()) {
                        
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    
                    if (playlist != null) {
                        // When a save follows, status then moves to SAVING and then to SAVED or
                        // ERROR_SAVING, so the stored status ends on the save result.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist, which also replaces
                        // currentPlaylist below.
                        AudioService.onPlaylistExpanded(playlist);
                        
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        
                        // The save runs on the same worker thread, so the next queued intent waits
                        // for it.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, outputFilename);
                        }
                    }
                    else {
                        // The error broadcast carries the id of the source playlist, because no
                        // expanded playlist exists.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist, the error broadcast has neither a filename nor a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                
                // Saves whatever the last load, expand or setCurrentPlaylist left in the static
                // field.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }
    
    private void savePlaylist(Playlist curPlaylist, String filename) {
        
        // A null filename is not added to the error broadcast; an empty one is.
        if (curPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // Saving reuses the loader field, so onDestroy can see it; onDestroy skips it while status
        // is SAVING.
        loader = new Playlist.PlaylistLoader(curPlaylist);
        if (loader != null) {
            try {
                // SAVED is set and announced only after save returns without an IOException.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * @param maxAgeMillisecs if less than or equal to zero then ignore
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        
        Playlist playlist = null;
        
        // A new loader for each load, so a CANCELLED state left from an earlier run does not carry
        // over.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time spent loading does not add to the
                // computed age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the loader ends cancelled or failed without throwing, status stays LOADING
                // and null is returned.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillisecs = now - loader.savedAt;
                    // With the default of 86,400,000 ms, now 100,000,000 and savedAt 10,000,000
                    // give an age of 90,000,000, which is too old, so STALE. A negative age, where
                    // savedAt is after now, is also stale.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Both the field and the stored value change here; broadcasts read the field, so callers set
     * the status before broadcasting.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS, newStatus);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously; every caller runs on the worker thread, so the main
                // thread is not blocked.
                editor.commit();
            }
        }
    }
    
    /**
     * The reported status comes from the field, so each caller sets the error status before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
