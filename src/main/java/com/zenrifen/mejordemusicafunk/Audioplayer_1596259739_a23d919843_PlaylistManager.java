/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, and reports each
 * outcome as a local broadcast that uses the action and extra keys declared here. Each step
 * records a PlaylistStatus both in a field and in shared preferences, so the static isLoading,
 * isSaving and isExpanding queries can read progress from any ContextWrapper without binding to
 * the service. A successful load or expand replaces the static currentPlaylist and notifies
 * AudioService, and a save writes whatever currentPlaylist holds. A CANCEL intent is caught in
 * onStartCommand, ahead of the queue, and flags the running loader or expander.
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

public class Audioplayer_1596259739_a23d919843_PlaylistManager extends IntentService
{
    /**
     * Action and broadcast names are built from getActionPrefix() when the class initialises, so
     * senders and receivers must use these exact strings; the extra keys below use their own
     * literal prefix instead.
     */
    private static final String ACTION_CANCEL =
        getActionPrefix() + "action." + "CANCEL";
    private static final String ACTION_EXPAND =
    	getActionPrefix() + "action." + "EXPAND";
    private static final String ACTION_LOAD =
    	getActionPrefix() + "action." + "LOAD";
    private static final String ACTION_SAVE =
	 	getActionPrefix() + "action." + "SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED =
	 	getActionPrefix() + "broadcast." + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
	    getActionPrefix() + "broadcast." + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        getActionPrefix() + "broadcast." + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        getActionPrefix() + "broadcast." + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR =
    	getActionPrefix() + "broadcast." + "ERROR";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
    	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME =
	 	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
	 	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
	    "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
	 	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
    	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID =
	 	"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Preferences file and key under which setStatus stores the status name that readStatus reads
     * back.
     */
    private static final String PREFS_NAME =
	    "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_a23d919843.PlaylistManager";
    private static final String PREFS_STATUS =
	    "STATUS";


    /**
     * Static, so the last loaded or expanded playlist outlives a single service instance;
     * ACTION_EXPAND uses it as its source and ACTION_SAVE writes it out.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager
        broadcastManager;            // Manager for broadcasts.
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread. Nothing resets it, so every intent still queued in this instance sees it
     * as true.
     */
    private volatile boolean
        cancelled;                   // True if the OnStartCommand was issued with ACTION_CANCEL.
    /**
     * Mirror of the last status passed to setStatus; broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus
        status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander
        expander;                    // Playlist expander responsible for expanding the playlist.
    private volatile Playlist.PlaylistLoader
        loader;                      // Playlist loader responsible for loading and saving.

    static Intent createLoadIntent(Context context, String filename)
	{
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_a23d919843_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, which only runs when the
        // limit is positive; the default read in onHandleIntent applies only when this extra is
        // absent.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return i;
	}

    //region Private methods
    private Playlist loadPlaylist(String url, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) { return null;}

        try
        {
            // Taken before loading, so the age is measured from when the request started, not from
            // when reading finished.
            long now = System.currentTimeMillis();
            loader.load(this, url);
            // A failed load returns null without changing the status, so the NOT_LOADED broadcast
            // that follows still reports LOADING. A cancelled load is picked up by the
            // cancellation check in onHandleIntent.
            if (loader.isCancelled() ||
                loader.hasFailed())
            {
                return null;
            }
            long age = now - loader.savedAt;
            // Example: with maxAgeMillisecs 5000, now 20000 and savedAt 10000, the age is 10000
            // and the playlist is reported STALE. A savedAt later than now gives a negative age
            // and is also treated as stale.
            if ((maxAgeMillisecs > 0) &&  (age < 0 || age > maxAgeMillisecs))
            {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // Only return a completely initialized playlist.
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is caught before its superclass IOException, so a missing file
            // gets its own NOT_FOUND status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String url)
    {
        // A null playlist, or a null or empty target, is rejected before any loader is created and
        // reported as ERROR_SAVING through the error broadcast. Otherwise the status moves through
        // SAVING to SAVED or ERROR_SAVING.
        if ((playlist == null) || (url == null) || ("".equals(url)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(url, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, so onDestroy sees this save loader; the SAVING status keeps
        // onDestroy from cancelling it.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) { return; }
        try
        {
            loader.save(this, url);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(url);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(url, null);
        }
    }
    private void sendError(String url, String id)
    {
        // Report the error.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS takes the current status field, so callers must set the failing status
        // first; the filename and playlist id extras are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (url != null) { intent.putExtra(EXTRA_FILENAME, url); }
        if (id != null) { intent.putExtra(EXTRA_PLAYLIST_ID, id); }
        broadcastManager.sendBroadcast(intent);

    }

    private void sendPlaylistSaved(String url)
    {
        // Broadcast that the playlist was successfully saved.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, url);
        broadcastManager.sendBroadcast(intent);
    }
    private void setStatus(PlaylistStatus newStatus)
    {
        // The field and the persisted copy change together, so in-process broadcasts and
        // readStatus calls from other components agree.
        status = newStatus;
        persistStatus(PREFS_STATUS, newStatus);
    }
    private void persistStatus(String key, PlaylistStatus newStatus)
    {
        // Mode 0 is Context.MODE_PRIVATE; commit below writes synchronously on this worker thread
        // before returning.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs == null) { return; }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) { return; }
        editor.putString(key, newStatus.name());
        editor.commit();
    }
    //endregion

    public static String getActionPrefix()
    {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_a23d919843.PlaylistManager.";
    }
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as both loading and saving, so a caller waiting on either one also sees
        // an expand in progress.
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Returns UNKNOWN when nothing has been stored yet; a stored string that is not an enum
        // constant name would make valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (prefs == null) { return status; }
        if (prefs.contains(PREFS_STATUS))
        {
            status = PlaylistStatus.valueOf(
                prefs.getString(PREFS_STATUS,
                PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    // Responsible for loading the playlist in the background.

    public Audioplayer_1596259739_a23d919843_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596259739_a23d919843_PlaylistManager");
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained before any intent is handled, because every reporting path sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy()
    {
        // A save in progress is left running, so its write is not marked cancelled when the
        // service stops; loads and expands in progress are cancelled.
        if (status != PlaylistStatus.SAVING &&
            loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel(); 	// Cancel expander.
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) { return; }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            // LOADING is recorded before the filename is checked, so isLoading reports true for
            // the whole request.
            setStatus(PlaylistStatus.LOADING);
            // Parse the filename from the Intent extra data.
            String url = intent.getStringExtra(EXTRA_FILENAME);
            // Read the cutoff age.
            long maxAgeMillisecs =
                intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // Make sure the URL isn't empty.
            if ((url == null) || ("".equals(url)))
            {
                // A missing or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(url, null);
                return;
            }
            Playlist playlist = loadPlaylist(url, maxAgeMillisecs);
            // Cancellation is checked before the null result, so a cancelled load is reported as
            // CANCELLED_LOADING through the error broadcast, not as NOT_LOADED. The expander check
            // can only see an expander left over from an earlier expand in this instance.
            if (cancelled ||
                (loader != null && loader.isCancelled()) ||
                (expander != null && expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(url, null);
            }
            else if (playlist == null)
            {
                // Broadcast that the playlist wasn't loaded for some reason.
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_STATUS, status.name());
                i.putExtra(EXTRA_FILENAME, url);
                broadcastManager.sendBroadcast(i);

            }
            else
            {
                // set the current playlist.
                if (playlist != null)
                {
                    // Broadcast that the playlist was successfully loaded.
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before AudioService is notified and the broadcast is
                    // sent, so receivers that call getCurrentPlaylist see the new playlist.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    i.putExtra(EXTRA_FILENAME, url);
                    i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(i);
                }
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            // Try to expand the playlist.
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the current playlist, so an expand request with no prior
            // successful load ends in ERROR_EXPANDING with neither a filename nor an id.
            Playlist p = currentPlaylist;
            if (p != null)
            {
                String pid = p.id;
                // Each resource id defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException, so senders must supply all four array ids.
                int pfilesid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int ptitlesid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int pdescsid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int ptracktypesid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty string turns saving off. A null filename with the flag set still
                // reaches savePlaylist, which then reports ERROR_SAVING.
                boolean saveafwards = (!"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false));
                Playlist expandedPlaylist = null;
                // A cancel that arrived before this point stops the expand before any resources
                // are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, p.id);
                    return;
                }
                else if (p != null)
                {
                    Resources r = getResources();
                    if (r != null)
                    {
                        // The expander takes its id and title from the current playlist and gets
                        // the description, author, image URL and category below, so the expanded
                        // playlist keeps these while its tracks come from the four string arrays.
                        expander = new Playlist.PlaylistExpander(
                            p.id,
                            p.title);
                        if (expander != null)
                        {
                            String[] files = r.getStringArray(pfilesid);
                            String[] titles = r.getStringArray(ptitlesid);
                            String[] descs = r.getStringArray(pdescsid);
                            String[] types = r.getStringArray(ptracktypesid);
                            // Assign all the track attributes to the
                            // expander.
                            expander.description = p.description;
                            expander.author = p.author;
                            expander.imageUrl = p.imageUrl;
                            expander.category = p.category;
                            expandedPlaylist =
                                expander.expand(files,
                                    titles,
                                    descs,
                                    types).build();
                        }
                    }
                }
                // If cancel() was called on the expander during expand(), this reports
                // CANCELLED_EXPANDING even when a playlist was built.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, pid);
                }
                else
                {
                    if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // set the current playlist.
                        if (expandedPlaylist != null)
                        {
                            // Broadcast that the playlist was successfully expanded.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist before the broadcast,
                            // and a save that follows writes this same object.
                            currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        if (saveafwards)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, pid);
                    }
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
            // savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when
            // currentPlaylist or the filename is missing.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand.
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as each intent arrives, so a cancel takes
            // effect at once instead of waiting behind the running job in the worker queue.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy cancelling any work still
                // active.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return (super.onStartCommand(intent, flags, startId));
    }
}
