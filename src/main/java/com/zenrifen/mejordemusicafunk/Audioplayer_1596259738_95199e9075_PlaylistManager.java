/*
 * Loads a playlist from a file, expands the current playlist from string-array resources, and
 * saves it, answering every request with a local broadcast. Each step's status goes into a field
 * and into a private preferences file, so static helpers can ask whether work is running without
 * holding the service. The playlist from a load or expand is kept in a static field, and later
 * EXPAND and SAVE requests read it, so one must be set first. Cancel requests are caught on the
 * main thread: they set a flag, cancel the active loader or expander and stop the service. The
 * worker checks these after each step and reports a cancelled status instead of a result.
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
 * onHandleIntent takes queued intents one at a time on a worker thread, while onStartCommand and
 * onDestroy run on the main thread; the fields both sides touch are volatile for that reason.
 */
public class Audioplayer_1596259738_95199e9075_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives each service instance and is visible to static callers; written after
     * a successful load or expand and read by EXPAND and SAVE. While it is null, expand reports
     * ERROR_EXPANDING and save reports ERROR_SAVING.
     */
    private static Playlist                     currentPlaylist      = null;
    private        LocalBroadcastManager        broadcastManager;
    /**
     * Mirrors the last status written to preferences; broadcastError and the NOT_LOADED reply read
     * it, so setStatus must run before them.
     */
    private volatile PlaylistStatus             status               = PlaylistStatus.UNKNOWN;
    /**
     * Holds the newest loader, whether for a load or a save, so onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader    loader;
    private volatile Playlist.PlaylistExpander  expander;
    /**
     * Set by a CANCEL intent and never cleared. For the rest of this instance, every later load,
     * and every later expand that has a current playlist, reports a cancelled status.
     */
    private volatile boolean                    cancelled;

    public Audioplayer_1596259738_95199e9075_PlaylistManager()
    {
        super("Audioplayer_1596259738_95199e9075_PlaylistManager");
    }

    /**
     * The maximum age of 0 makes loadPlaylist accept a saved playlist of any age; without this
     * extra, onHandleIntent falls back to 24 hours.
     */
    static Intent createLoadIntent(final Context context, final String playlistFilename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_95199e9075_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the playlist only when the loader finishes without cancellation or failure and
     * savedAt lies within maxAgeMillisecs of now; otherwise returns null. Example: a limit of
     * 86,400,000 and savedAt two hours ago give delta 7,200,000, so FRESH; savedAt 25 hours ago
     * gives 90,000,000, so STALE.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillisecs)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try {
                // Time is taken before the load, so a slow read does not add to the measured age.
                final long currTimeMillisecs = System.currentTimeMillis();

                loader.load(this, playlistFilename);

                // A failed load that throws nothing leaves status at LOADING, and the NOT_LOADED
                // reply then carries that value.
                if (!(loader.isCancelled() || loader.hasFailed()))
                {
                    // A savedAt in the future gives a negative delta, which counts as STALE unless
                    // the maximum age is non-positive.
                    final long deltaTimeMillisecs = currTimeMillisecs - loader.savedAt;

                    // A non-positive maximum age accepts a playlist of any age
                    if (maxAgeMillisecs <= 0L || (deltaTimeMillisecs >= 0L && deltaTimeMillisecs <= (maxAgeMillisecs)))
                    {
                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Lets any component with a context query the service state without binding to it; returns
     * UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = cw.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (sp != null && sp.contains(PREF_STATUS))
        {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return (status);
    }

    /**
     * Lets receivers match every action and broadcast name of this service by prefix; extras use
     * EXTRA_PREFIX, which differs.
     */
    public static String getActionPrefix()
    {
        return (PACKAGE_PREFIX);
    }

    /**
     * Lets code outside the service supply the playlist that later EXPAND and SAVE requests work
     * on.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist and always ends in one broadcast:
     * PLAYLIST_SAVED on success, ERROR otherwise. A null playlist, a null or empty filename, or an
     * IOException each end as ERROR_SAVING, with the filename (possibly null) in the error
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        boolean success = false;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field, so onDestroy sees status SAVING and leaves this loader running.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try {
                    loader.save(this, filename);

                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (success)
        {
            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preferences together, so the in-process value and what readStatus
     * returns agree.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;

        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so once setStatus returns, readStatus on any thread sees the
     * new value.
     */
    private void saveStatus(final String preference, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            final SharedPreferences.Editor ed = prefs.edit();

            if (ed != null)
            {
                ed.putString(preference, status.name());
                ed.commit();
            }
        }
    }

    /**
     * Either argument may be null and is then left out; the status extra comes from the field, not
     * from a parameter.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return (currentPlaylist);
    }

    static boolean isExpanding(final ContextWrapper cw)
    {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading, as well as LOADING.
     */
    static boolean isLoading(final ContextWrapper cw)
    {
        boolean isLoading = false;
        final PlaylistStatus status = readStatus(cw);

        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
        {
            isLoading = true;
        }

        return (isLoading);
    }

    /**
     * EXPANDING counts here too, so during an expand both isLoading and isSaving return true.
     */
    static boolean isSaving(final ContextWrapper cw)
    {
        boolean isSaving = false;
        final PlaylistStatus status = readStatus(cw);

        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
        {
            isSaving = true;
        }

        return (isSaving);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created before any intent is handled, because every reply goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running loader is marked cancelled unless status is SAVING, so a save in progress is
        // left to finish while a load is stopped.
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null &&
            (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * CANCEL intents also arrive here, after onStartCommand has acted on them, and do nothing
     * more.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Status becomes LOADING before the filename is checked, so a missing or empty
                // filename moves it straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 1000 × 60 × 60 × 24 = 86,400,000 ms (24 hours) applies only when
                // the extra is absent; createLoadIntent always sends 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);

                if (filename != null && !"".equals(filename))
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over a result: even a loaded playlist is dropped if the
                    // flag, the loader or the expander was cancelled in the meantime.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent responseIntent = new Intent();

                            responseIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before AudioService and receivers
                            // are told, so both can read it back through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            AudioService.onPlaylistLoaded(playlist);
                            responseIntent.putExtra(EXTRA_FILENAME, filename);
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(responseIntent);
                        }
                    } else {
                        // Reached for NOT_FOUND, STALE, ERROR_LOADING, or a failed load still at
                        // LOADING; the status extra tells receivers which one.
                        final Intent responseIntent = new Intent();

                        responseIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        responseIntent.putExtra(EXTRA_STATUS, status.name());
                        responseIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(responseIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds an expanded copy of the current static playlist from four string-array
                // resources named in the extras; with no current playlist this ends in
                // ERROR_EXPANDING and carries no playlist id.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String playlistId = null;
                int filesResourceId = 0;
                int titlesResourceId = 0;
                int descsResourceId = 0;
                int trackTypesResourceId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (playlist != null)
                {
                    playlistId = playlist.id;
                    filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null one does not, since
                    // "".equals(null) is false; savePlaylist then rejects the null name and
                    // reports ERROR_SAVING.
                    saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Checked before any resources are read, so a cancel that arrived while this
                    // intent waited in the queue skips the expansion.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();

                        if (res != null)
                        {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null)
                            {
                                // Each id must name an existing string array; getStringArray
                                // throws Resources.NotFoundException for an id that does not
                                // exist.
                                final String[] fileNames = res.getStringArray(filesResourceId);
                                final String[] titles = res.getStringArray(titlesResourceId);
                                final String[] descs = res.getStringArray(descsResourceId);
                                final String[] trackTypes = res.getStringArray(trackTypesResourceId);

                                // The expander is given only the id and title, so the other
                                // playlist properties are copied across by hand.
                                expander.description = playlist.description;
                                expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;

                                expandedPlaylist = expander.expand(fileNames, titles, descs, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancel that lands during expand() wins, and any expanded result is discarded.
                if (playlist != null && expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told before the static playlist is replaced, which is the
                    // opposite order from the load path; the broadcast follows both.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        final Intent responseIntent = new Intent();

                        responseIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcastManager.sendBroadcast(responseIntent);
                    }

                    // Saving starts only after the EXPANDED broadcast, and savePlaylist then sends
                    // its own SAVED or ERROR broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Status is set before the playlist is read, so isSaving reports true at once;
                // savePlaylist sets it again when its input is valid.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while a long
     * load or expand is still running, not after it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                // The flag covers work that has not yet created its loader or expander.
                cancelled = true;

                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Asks the service to stop; onDestroy then also cancels any loader or expander
                // still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, which is why onHandleIntent has an
        // empty CANCEL branch.
        return (super.onStartCommand(intent, flags, startId));
    }

    /**
     * Shared by all action and broadcast names; getActionPrefix exposes it.
     */
    private static final String PACKAGE_PREFIX                 = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_95199e9075.PlaylistManager.";
    public static final  String ACTION_LOAD                    = PACKAGE_PREFIX + "action.LOAD";
    public static final  String ACTION_EXPAND                  = PACKAGE_PREFIX + "action.EXPAND";
    public static final  String ACTION_SAVE                    = PACKAGE_PREFIX + "action.SAVE";
    public static final  String ACTION_CANCEL                  = PACKAGE_PREFIX + "action.CANCEL";
    public static final  String BROADCAST_ACTION_BASE          = PACKAGE_PREFIX + "broadcast.";
    public static final  String BROADCAST_ACTION_PLAYLIST_LOADED     = BROADCAST_ACTION_BASE + "PLAYLIST_LOADED";
    public static final  String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_NOT_LOADED";
    public static final  String BROADCAST_ACTION_PLAYLIST_EXPANDED   = BROADCAST_ACTION_BASE + "PLAYLIST_EXPANDED";
    public static final  String BROADCAST_ACTION_PLAYLIST_SAVED      = BROADCAST_ACTION_BASE + "PLAYLIST_SAVED";
    public static final  String BROADCAST_ACTION_ERROR               = BROADCAST_ACTION_BASE + "ERROR";
    /**
     * Extras use this shorter prefix, not PACKAGE_PREFIX.
     */
    public static final  String EXTRA_PREFIX                   = "com.zenrifen.mejordemusicafunk.";
    public static final  String EXTRA_FILENAME                 = EXTRA_PREFIX   + "PlaylistManager.extra.FILENAME";
    public static final  String EXTRA_FILES_RES_ID             = EXTRA_PREFIX   + "PlaylistManager.extra.FILES_RES_ID";
    public static final  String EXTRA_TITLES_RES_ID            = EXTRA_PREFIX   + "PlaylistManager.extra.TITLES_RES_ID";
    public static final  String EXTRA_DESCRIPTIONS_RES_ID      = EXTRA_PREFIX   + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final  String EXTRA_TRACK_TYPES_RES_ID       = EXTRA_PREFIX   + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final  String EXTRA_MAX_AGE_MILLISECS        = EXTRA_PREFIX   + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final  String EXTRA_SAVE_AFTER_EXPANDING     = EXTRA_PREFIX   + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final  String EXTRA_PLAYLIST_ID              = EXTRA_PREFIX   + "PlaylistManager.extra.PLAYLIST_ID";
    public static final  String EXTRA_STATUS                   = EXTRA_PREFIX   + "PlaylistManager.extra.STATUS";
    /**
     * Private preferences file holding the status under PREF_STATUS.
     */
    private static final String PREF_FILE                      = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_95199e9075.PlaylistManager";
    public static final  String PREF_STATUS                    = "STATUS";
}
