/*
 * Background service that loads, expands and saves playlists one request at a time on the
 * IntentService worker thread, while CANCEL requests are caught on the main thread in
 * onStartCommand. Each step records a PlaylistStatus through setStatus, which keeps it in a field
 * and in a private SharedPreferences file that the static helpers read back. Results reach other
 * components through the static current playlist, AudioService hooks and local broadcasts carrying
 * the filename, playlist id or status name. The cancelled flag and the loader and expander fields
 * are shared between the two threads, so LOAD and EXPAND check cancellation again after their long
 * step.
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

public class AudioplayerPlaylistManager extends IntentService
{
    /**
     * Default age limit of 24 × 60 × 60 × 1000 = 86,400,000 ms (one day), used only when a LOAD
     * intent lacks EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Private preferences file that stores the last status under STATUS_PREF, so getStatus works
     * without a running service instance.
     */
    private static final String PREFS_NAME 								= "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_5350aa1d17.PlaylistManager";
    private static final String EXTRA_PREFIX 							= "com.zenrifen.mejordemusicafunk.PlaylistManager.";

    public static final String ACTION_LOAD 								= getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND 							= getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE 								= getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL 							= getActionPrefix() + "action.CANCEL";

    public static final String EXTRA_FILENAME 							= EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS 					= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID 						= EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID 						= EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID 				= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID 				= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_PLAYLIST_ID						= EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING 				= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS 							= EXTRA_PREFIX + "extra.STATUS";

    public static final String BROADCAST_ERROR 							= getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED 				= getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED 				= getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED 				= getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED 			= getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String STATUS_PREF 							= "STATUS";

    /**
     * Static, so it outlives a service instance: set by the loaded and expanded broadcasts, read
     * by EXPAND as the playlist to expand and by SAVE as the playlist to write.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread; once set, cancelled stays true for the rest of this instance's
     * life.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    public AudioplayerPlaylistManager()
    {
        super("Audioplayer_1596259739_5350aa1d17_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent aimed at this service for the given file.
     */
    static Intent createIntent(final Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 means the loaded playlist is never considered stale
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, giving UNKNOWN when the key is absent. The stored string must be
     * a PlaylistStatus name, as setStatus writes, since valueOf throws IllegalArgumentException
     * for any other text.
     */
    static PlaylistStatus getStatus(final ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS_PREF))
            {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * These checks go through the stored preference, so they reflect the last status written by
     * any instance of this service.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress keeps its loader running; otherwise a loader still loading or saving
        // is marked cancelled. A pending or running expansion is cancelled in either case.
        if (this.status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if (loader.isLoading() || loader.isSaving())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. LOAD, EXPAND and SAVE first set an
     * in-progress status, so getStatus reports the work while it runs.
     */
    @Override protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; createIntent passes 0, which
                // skips the age check in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);

                // A null or empty filename is reported as ERROR_LOADING without creating a loader.
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel signals wins over the result: even a loaded playlist
                    // is then reported as CANCELLED_LOADING.
                    if (!this.cancelled && ((loader == null || !loader.isCancelled()) && ((expander == null || !expander.isCancelled()))))
                    {
                        if (playlist != null)
                        {
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                        else
                        {
                            // The broadcast carries whatever status loadPlaylist last set, such as
                            // STALE or NOT_FOUND, or still LOADING when the loader failed.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expansion rebuilds the current playlist from four string-array resources whose
                // IDs come in the extras; with no current playlist it ends as ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                Playlist playlist = null;
                Playlist oldPlaylist = getCurrentPlaylist();
                if (oldPlaylist != null)
                {
                    playlistId = oldPlaylist.id;
                    // These extras default to 0, which names no resource, so all four IDs must be
                    // supplied for getStringArray to succeed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag set and a filename other than the empty
                    // string; savePlaylist then rejects a null filename with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (!this.cancelled && oldPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field before the arrays are read, so a CANCEL arriving
                            // during expand can reach it through onStartCommand or onDestroy.
                            this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (this.expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                Playlist.PlaylistExpander expander = this.expander;
                                // The expander takes the old playlist's id, title and these four
                                // fields before expand runs on the arrays.
                                expander.description = oldPlaylist.description;
                                expander.coverUrl = oldPlaylist.coverUrl;
                                expander.author = oldPlaylist.author;
                                expander.category = oldPlaylist.category;
                                playlist = expander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    else
                    {
                        // Reached when the service was cancelled before expansion began; it
                        // returns at once so nothing below runs.
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    }

                    // Cancellation during expand overrides any result, giving CANCELLED_EXPANDING;
                    // a null result without cancellation gives ERROR_EXPANDING.
                    if (this.expander == null || !this.expander.isCancelled())
                    {
                        if (playlist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist, which the broadcast
                            // below makes the current playlist.
                            AudioService.onPlaylistExpanded(playlist);

                            broadcastPlaylistExpanded(playlist);

                            // Saving runs after the broadcast has made this the current playlist,
                            // and savePlaylist moves the status on from EXPANDED to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Writes whatever playlist is current; a null playlist or filename ends as
                // ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL stops work
     * onHandleIntent is already doing; super still queues the CANCEL intent, which onHandleIntent
     * then ignores.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            this.cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // stop
            if (expander != null)
                expander.cancel(); // stop
            // service stopping
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the file loads without cancellation or failure and is fresh
     * enough. Other paths return null with a status set, except a cancelled or failed load, which
     * leaves the caller's LOADING status in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before load, so the time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long ageMsec = now - loader.timestamp;
                    // Example: with the one-day limit, a file saved 2 hours ago gives ageMsec
                    // 7,200,000, within 0..86,400,000, so it is read; a timestamp in the future
                    // gives a negative age and STALE. A limit of 0 or below accepts any age.
                    if (maxAgeMillisecs <= 0 || (ageMsec >= 0 && ageMsec <= maxAgeMillisecs))
                    {
                        playlist = loader.read(this);

                        setStatus(PlaylistStatus.FRESH);

                        return playlist;
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces the loader field with one wrapping the playlist, so onStartCommand's cancel marks
     * this loader. Success broadcasts SAVED; a bad argument or an IOException both end as
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null)
        {
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Called from the static initializers of the action and broadcast names, so all of them share
     * this prefix.
     */
    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_5350aa1d17.PlaylistManager.";
    }

    /**
     * The field feeds the broadcasts; the preference feeds getStatus and the static checks.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatusPref(STATUS_PREF, this.status);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the status name; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sets the current playlist and notifies AudioService before sending, so receivers already see
     * the new playlist through getCurrentPlaylist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);
            AudioService.onPlaylistLoaded(playlist);

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Only updates the current playlist; the caller has already passed the playlist to
     * AudioService.
     */
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is stored before setStatus returns and a
     * following getStatus sees it.
     */
    private void putStatusPref(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
}
