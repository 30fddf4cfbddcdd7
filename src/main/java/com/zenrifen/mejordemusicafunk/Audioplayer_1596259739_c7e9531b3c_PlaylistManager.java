/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. A load reads a cached playlist from a
 * file and may reject it as stale. An expand builds a larger playlist from the shared current
 * playlist plus four string-array resources, and can chain a save. A save writes the current
 * playlist to a file. Every stage change goes through setStatus, which keeps the status both in a
 * field and in private shared preferences so the static is...() queries can read it from any
 * context. A cancel intent is caught in onStartCommand so it can flag the running loader or
 * expander before the queue reaches that intent.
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

public class Audioplayer_1596259739_c7e9531b3c_PlaylistManager extends IntentService
{
    public Audioplayer_1596259739_c7e9531b3c_PlaylistManager()
    {
        super("Audioplayer_1596259739_c7e9531b3c_PlaylistManager");
    }

    /**
     * Action and broadcast names are built from getActionPrefix() during class initialisation, so
     * changing the prefix renames every action at once; extra keys use their own fixed prefix.
     */
    public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Key of the persisted status inside the shared preferences file used by both saveStatus and
     * readStatus.
     */
    private static final String STATUS = "STATUS";

    public static String getActionPrefix()
    {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c7e9531b3c.PlaylistManager.";
    }

    /**
     * Builds a load request with a maximum age of 0, which makes loadPlaylist skip the staleness
     * check and accept a cached file of any age; without this extra, onHandleIntent would fall
     * back to a one-day limit.
     */
    static Intent newLoadIntent(Context context, String filename)
    {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_c7e9531b3c_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    // The current playlist
    private static Playlist currentPlaylist;

    // The status of the current playlist generation task
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;

    // The local broadcast manager for this app
    private LocalBroadcastManager broadcastManager;

    // The expander to use
    private volatile Playlist.PlaylistExpander expander;

    // The loader to use
    private volatile Playlist.PlaylistLoader loader;

    // The cancel flag
    private volatile boolean cancelled;

    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the file is fresh enough; otherwise it returns null and leaves the reason in status. If the
     * loader ends cancelled or failed without throwing, status stays as the caller set it, which
     * is LOADING in onHandleIntent.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        // Kept in the field rather than a local so that onStartCommand and onDestroy can cancel it
        // from the main thread.
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();

                loader.load(this, playlistFilename);

                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long age = now - loader.savedAt;
                    // A max age of 0 or less disables the check, and a negative age (save time
                    // after now) counts as stale. Example: with a limit of 86,400,000 ms, a file
                    // saved 25 hours ago gives age 90,000,000, so the status is STALE and null is
                    // returned.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs ))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnf)
            {
                // A missing file is reported as NOT_FOUND rather than as a loading error; this
                // catch must come before IOException because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // Read the persisted status value of the playlist manager
    static PlaylistStatus readStatus(ContextWrapper c)
    {
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;

        // Same preferences name as saveStatus; the two must match for the static queries to see
        // the service's status.
        SharedPreferences preferences = c.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c7e9531b3c.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS))
        {
            String sStatus = preferences.getString(STATUS, status.name());
            // The stored value is an enum name written by saveStatus; a name matching no constant
            // makes valueOf throw IllegalArgumentException. UNKNOWN is returned when nothing has
            // been stored yet.
            status = PlaylistStatus.valueOf(sStatus);
        }

        return status;
    }

    // Returns the current loaded and/or expanded playlist
    static Playlist getCurrentPlaylist()
    {
        // The value lives in a static field, so it outlives the service instance and stays null
        // until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
     * broadcast carrying whatever filename was given. Otherwise the playlist is written through a
     * loader wrapping it, and success ends in SAVED plus ACTION_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename)
    {
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(playlistFilename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see it; onDestroy leaves this loader alone
            // while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, playlistFilename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(playlistFilename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendError(playlistFilename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here so that the volatile field, read by onDestroy and the
     * broadcasts, and the persisted copy, read by the static queries, stay equal.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String statusKey, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_c7e9531b3c.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(statusKey, status.name());
                // commit() writes synchronously, so the new status is stored before the caller
                // goes on to broadcast or return.
                editor.commit();
            }
        }
    }

    /**
     * The static queries read the persisted status rather than the field, so they work without a
     * reference to the running service and still report the last stage reached after it stops.
     */
    static boolean isExpanding(ContextWrapper c)
    {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c)
    {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c)
    {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Error broadcasts always carry the current status name so receivers can tell which stage
     * failed; filename and id are added only when non-null.
     */
    private void sendError(String filename, String id)
    {
        // Create a broadcast intent for the error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendPlaylistSaved(String filename)
    {
        // Create a broadcast intent for the saved playlist
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must be set before any intent is handled because every broadcast uses it; onCreate runs
        // before onStartCommand and onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader used for saving is not cancelled, so a write in progress can finish; a loading
        // loader and any running expander are flagged cancelled instead.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
            {
                // The loader is cancelled by setting its state directly; the worker thread sees
                // this through loader.isCancelled().
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread, where intents queue and are handled one after another, so at
        // most one load, expand or save is active per service instance.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is one day: 1000 * 60 * 60 * 24 = 86,400,000
                // ms.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000 * 60 * 60 * 24) /* 1 day by default*/);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
                else
                {
                    // Load the playlist from the persistent cache
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Cancellation is checked from three sources because onStartCommand may have
                    // set the flag, cancelled the loader, or cancelled an expander left over from
                    // an earlier expand request.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    }
                    else
                    {
                        // Broadcast that the stored playlist with this filename was loaded
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent i = new Intent();
                                i.setAction(ACTION_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set and AudioService notified before the
                                // broadcast is sent, so receivers that call getCurrentPlaylist see
                                // the new playlist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                i.putExtra(EXTRA_FILENAME, filename);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        }
                        else
                        {
                            // A null playlist here means stale, not found, an I/O error, or a
                            // loader that reported failure without throwing; EXTRA_STATUS tells
                            // which, with LOADING for the last case.
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expansion starts from the shared current playlist, so a load or expand must have
                // succeeded earlier in the process; without one, it ends in ERROR_EXPANDING with
                // no id.
                setStatus(PlaylistStatus.EXPANDING);

                // Load the base playlist from the existing current playlist
                Playlist basePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                boolean doSave = false;

                if (basePlaylist != null)
                {
                    playlistId = basePlaylist.id;

                    // Resource ids of the arrays to expand with
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this test, so doSave can be true without a name;
                    // savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        doSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Only the service-wide flag is checked here, before any resource work; a
                    // cancel that arrives during expand() is caught after it returns.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, basePlaylist.id);
                        return;
                    }
                    else if (basePlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // from the main thread.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The cache settings are copied from the base playlist so the
                                // expanded playlist keeps them.
                                expander.metadataCacheEnabled = basePlaylist.metadataCacheEnabled;
                                expander.playlistCacheEnabled = basePlaylist.playlistCacheEnabled;
                                expander.inBuiltMetadataPolicy = basePlaylist.inBuiltMetadataPolicy;
                                expander.cached = basePlaylist.cached;

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancelled expander takes precedence over any playlist it still returned.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the service with the expanded playlist
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null)
                        {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The base playlist is replaced only after AudioService has been
                            // notified, and before the broadcast goes out.
                            currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        // Now save it?
                        if (doSave)
                        {
                            // The save runs inline on the same worker thread, so status moves from
                            // EXPANDED to SAVING to SAVED or ERROR_SAVING, and
                            // ACTION_PLAYLIST_SAVED follows the expanded broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // A save always targets the shared current playlist; if there is none,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // If we can save the current playlist
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            // Cancel is handled here because onStartCommand runs on the main thread as soon as the
            // intent arrives, while onHandleIntent would reach it only after the queued work; the
            // volatile fields carry the flags to the worker thread.
            if (ACTION_CANCEL.equals(action))
            {
                // The flag is never reset, so any later load handled by this same instance ends as
                // CANCELLED_LOADING, and any later expand as CANCELLED_EXPANDING.
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
