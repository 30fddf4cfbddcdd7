/*
 * Runs playlist work one queued intent at a time on the IntentService worker thread: it loads a
 * playlist from a file, expands the current playlist from string-array resources, or saves it back
 * to a file. Each step records a PlaylistStatus in the volatile field and in private
 * SharedPreferences, so other components can poll it through the static readStatus helpers. Each
 * step announces its outcome with a LocalBroadcastManager broadcast. The loaded or expanded
 * playlist is kept in a static field and handed to AudioService. A cancel arrives through
 * onStartCommand on the main thread, and onHandleIntent checks for it after the long step ends.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_4526064a28_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_4526064a28.PlaylistManager.";
    
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. It is worked out in int arithmetic, where it fits, and
     * then widened to long. It is the load age limit used when the intent carries none.
     */
    private static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
    
    private static final String PREF_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_4526064a28.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    
    /**
     * Static, so every service instance shares it. It is the input to each expand and save, and it
     * is replaced by a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by a cancel intent and read on the worker thread. Nothing in this
     * class clears it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1596259738_4526064a28_PlaylistManager() {
        super("Audioplayer_1596259738_4526064a28_PlaylistManager");
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, so a saved playlist of any age
     * is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_4526064a28_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns UNKNOWN when setStatus has never written the preference. A stored name must match a
     * PlaylistStatus constant, because valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            String action = workIntent.getAction();
            // LOAD ends in exactly one broadcast. PLAYLIST_LOADED carries the id.
            // PLAYLIST_NOT_LOADED carries whatever status loadPlaylist left, such as NOT_FOUND or
            // STALE. ERROR is sent for a cancel or for a null or empty filename. Without the
            // max-age extra the limit is one day, while createLoadIntent always sends 0.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel may have reached the service flag, the loader or the expander while
                    // the load ran, so all three are checked.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intent = new Intent();
                                intent.setAction(BROADCAST_PLAYLIST_LOADED);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist and AudioService are updated before the
                                // broadcast, so receivers reacting to it already find the new
                                // playlist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                intent.putExtra(EXTRA_FILENAME, filename);
                                intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(EXTRA_STATUS, status.name());
                            intent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the static current playlist. With none set, the action ends with
                // ERROR_EXPANDING and an error broadcast that has no id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // get the file names and expand the playlist
                    int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a null filename with the flag set still gives
                    // true. savePlaylist then rejects the null filename and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Only the service flag is checked before expansion starts. A cancel that
                    // arrives during expand() is seen afterwards through expander.isCancelled().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand() runs, so onStartCommand and
                            // onDestroy can cancel it partway through.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // carry the known playlist values over to the expander
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                // perform the expansion
                                expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If no expansion ran, expandedPlaylist is still null and the outcome is
                    // ERROR_EXPANDING, unless the expander field reports a cancel.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            // broadcast playlist expanded
                            if (expandedPlaylist != null) {
                                Intent intent = new Intent();
                                intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(intent);
                            }
                            // The save runs after the EXPANDED broadcast, so listeners get a
                            // second broadcast, PLAYLIST_SAVED or ERROR. Status moves on through
                            // SAVING to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // end with error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here also stops onDestroy from cancelling the loader.
                // savePlaylist reports ERROR_SAVING if currentPlaylist is null or the filename is
                // null or empty.
                setStatus(PlaylistStatus.SAVING);
                // save the current playlist in file
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // the cancel flag was already set by onStartCommand()
            }
        }
    }
    
    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the saved copy
     * is young enough. Every other path returns null and leaves the reason in status, which stays
     * LOADING after a cancel or failure. The loader is stored in the field so a cancel can reach
     * it during load().
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long time = System.currentTimeMillis();
                // initialize the loader and load the playlist
                loader.load(this, filename);
                
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // For example, savedAt 1,000 and time 86,402,000 give an age of 86,401,000.
                    // That is above a limit of 86,400,000, so status becomes STALE and null is
                    // returned. A negative age, from a savedAt later than the clock, is also
                    // stale. The time is taken before load(), so read time does not count toward
                    // the age.
                    long age = time - loader.savedAt;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // return the resulting playlist object
                        playlist = loader.getPlaylist(this);
                        // signal success
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before the general IOException, of which it is a subclass, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return playlist;
    }
    
    /**
     * Ends in one broadcast. PLAYLIST_SAVED follows a successful write. Otherwise ERROR is sent
     * with ERROR_SAVING, for a null playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // initialize the loader with the current playlist
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            // save the current playlist in file
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The field feeds the broadcasts and onDestroy of this instance. The preference lets
     * readStatus see the same value from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call made right after setStatus
                // already returns the new value.
                editor.commit();
            }
        }
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The status at call time is copied into the broadcast, so callers must set the failure status
     * first. The filename and id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
