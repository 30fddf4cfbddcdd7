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

public class Audioplayer_1596259738_71ec141415_PlaylistManager extends IntentService {

    /**
     * The four actions are dispatched by onHandleIntent, except CANCEL, which onStartCommand acts
     * on before the intent is queued.
     */
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.action.CANCEL";

    /**
     * Actions of the local broadcasts that report results; each is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys, shared by request intents and result broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    /**
     * SharedPreferences file whose PLAYLIST_STATUS key holds the PlaylistStatus name written by
     * saveStatus.
     */
    private static final String PREFERENCES_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager";

    private static final String PLAYLIST_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read and
     * cancel it on the main thread; savePlaylist also replaces it with a saving loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the persisted status; broadcastError and broadcastPlaylistNotLoaded send its name in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance; broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL in onStartCommand; checked after a load and before an expansion starts.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596259738_71ec141415_PlaylistManager() {
        super("Audioplayer_1596259738_71ec141415_PlaylistManager");
    }

    /**
     * The ACTION_ and BROADCAST_ constants all begin with this prefix, e.g. appending
     * "broadcast.ERROR" gives BROADCAST_ERROR, so receivers can build or match them.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_71ec141415_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
        // maxAgeMillis > 0, so a saved playlist of any age loads.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise the stored name goes through valueOf,
     * which throws IllegalArgumentException for a string that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, 0);
        if (prefs != null && prefs.contains(PLAYLIST_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

 static void setCurrentPlaylist(Playlist playlist) {
  currentPlaylist = playlist;
 }

static Playlist getCurrentPlaylist() { 
return currentPlaylist; 
} 

static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

   @Override
   public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While SAVING, the loader field holds the saving loader, so it is not marked cancelled; a
     * pending or running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) { 
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) { 
            expander.cancel(); 
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this serially on its worker thread, one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 86400000 ms, i.e. 24 hours.
                long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty name gives ERROR_LOADING; broadcastError leaves the file-name
                // extra out when the name is null.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns null on
                // every path but FRESH.
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                // A cancel that arrives during the load discards any result and overwrites the
                // status with CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) { 
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, fileName);
                } else {
                    // The not-loaded broadcast carries the status name, so receivers can tell
                    // STALE, NOT_FOUND and ERROR_LOADING apart.
                    broadcastPlaylistNotLoaded(fileName);
                }
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist newPlaylist = null;
                // Local snapshot that shadows the static field.
                Playlist currentPlaylist = getCurrentPlaylist();
                String currentPlaylistId = null;
                // The expansion starts from the current playlist; without one, the error broadcast
                // carries only the status.
                if (currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.id;
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Each id must name a string array, because getStringArray throws
                // Resources.NotFoundException for an id that does not exist, such as the default
                // 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null name passes this check; in that case, with the flag set, savePlaylist
                // rejects the null name and reports ERROR_SAVING.
                boolean saveAfterExpanding =
                        !"".equals(fileName)
                                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel seen here ends the request with a single cancellation broadcast.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the field before expand runs, so a CANCEL
                        // arriving on the main thread can reach it mid-expansion.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String files[] = resources.getStringArray(filesResId);
                            String titles[] = resources.getStringArray(titlesResId);
                            String descriptions[] = resources.getStringArray(descriptionsResId);
                            String types[] = resources.getStringArray(trackTypesResId);

                            // Copies the current playlist's title, cache flag, description and
                            // category so the expanded playlist keeps them.
                            expander.title = currentPlaylist.title;
                            expander.metadataCacheEnabled = currentPlaylist.metadataCacheEnabled;
                            expander.description = currentPlaylist.description;
                            expander.category = currentPlaylist.category;

                            // The four arrays are passed in the order files, titles, descriptions
                            // and types.
                            newPlaylist = expander.expand(files, titles, descriptions, types).build();
                        }
                    }
                }

                // The expander can be cancelled from the main thread during expand or build.
                // Any result is then discarded.
                if (expander != null && expander.isCancelled()) { 
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // EXPANDED is stored before any listener is told, so a status query made in
                    // response already sees it.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist. broadcastPlaylistExpanded then
                    // makes the new playlist current.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    if (saveAfterExpanding) {
                        // The save runs on this same worker thread, after the expanded broadcast
                        // has been sent.
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    // A null result from build is reported with the playlist id captured before
                    // expanding.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
                return;
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; savePlaylist sets SAVING again and reports
                // ERROR_SAVING for a null playlist or a missing name.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

                return;
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

@Override 
public int onStartCommand(Intent intent, int flags, int startId) { 

 if (intent != null) { 
  String action = intent.getAction(); 
  if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_71ec141415.PlaylistManager.action.CANCEL".equals(action)) { 

   // Stop any running load, save or expansion right away
   cancelled = true; 
   if (loader != null) { 

    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
   } 
   if (expander != null) { 
    expander.cancel(); 
   } 
   // stopSelf asks the system to stop the service, which leads to onDestroy and its own
   // cancellation checks.
   stopSelf(); 
  } 
 } 
 return super.onStartCommand(intent, flags, startId); 
} 

/**
 * The time is read before load, so the age is measured from when loading began. Example: with
 * maxAgeMillis 86400000 and savedAt 90000000 ms earlier, the age exceeds the limit, so the status
 * becomes STALE and null is returned.
 */
private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long thisTime = System.currentTimeMillis();
                loader.load(this, fileName); 
                // A loader that is cancelled or has failed without throwing returns null and
                // leaves the status as the caller set it.
                if (!loader.isCancelled() && !loader.hasFailed()) { 
                    long loaderAgeMillis = thisTime - loader.savedAt; 
                    // A positive max age rejects playlists saved too long ago (or in the future)
                    if (maxAgeMillis > 0 && (loaderAgeMillis < 0 || loaderAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // The status becomes FRESH only after getPlaylist returns.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        boolean error = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by one wrapping the playlist, which is why onDestroy
            // checks for SAVING before cancelling the loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
            else {
                return;
            }
        }
        else {
            error = true;
        }

        // Both failure routes end here: a rejected argument or an IOException from save.
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field and the stored value are updated together, so in-process reads and readStatus
        // agree.
        this.status = status;

        saveStatus(PLAYLIST_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows setStatus is sent.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // The current playlist is set and AudioService notified before the broadcast goes out,
            // so receivers calling getCurrentPlaylist see the new one.
            setCurrentPlaylist(playlist);
            AudioService.onPlaylistLoaded(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Makes the expanded playlist current only after onHandleIntent has already passed it
            // to AudioService.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries the status just set, for example CANCELLED_EXPANDING or ERROR_SAVING; null file
        // names and ids are left out.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
