/*
 * Runs playlist load, expand and save jobs one at a time on IntentService's single worker thread,
 * and reports each outcome as a local broadcast. The playlist in use lives in a static field
 * shared by all instances and callers. LOAD replaces it from a file, EXPAND builds a new list from
 * it plus string-array resources and replaces it, and SAVE writes it out, so EXPAND and SAVE need
 * a playlist that was already loaded or set. Each status change is committed to private
 * SharedPreferences, so the static query methods can report what the service is doing without
 * binding to it. A CANCEL intent is handled in onStartCommand on the main thread, which flags the
 * worker and the active loader or expander through volatile fields and then calls stopSelf.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1596259738_e7472a634a_PlaylistManager extends IntentService {
    /**
     * Written by the worker thread through setStatus and read by onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status;
    /**
     * Loader of the job in progress, replaced by each load or save, so that onStartCommand and
     * onDestroy can cancel it from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
     * expanding, reporting a CANCELLED_* status instead of a result.
     */
    private volatile boolean cancelled;
    /**
     * Broadcasts sent through it reach only receivers registered in this app's process.
     */
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    // Actions
    private static String BASE_NAME =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e7472a634a.PlaylistManager";
    /**
     * Action names are this prefix plus LOAD, EXPAND, SAVE or CANCEL, e.g. BASE_NAME +
     * ".action.LOAD".
     */
    private static String ACTION_PREFIX = BASE_NAME + ".action.";

    // Additional broadcasts
    private static String BROADCAST_PREFIX = BASE_NAME + ".broadcast.";

    // Prefix shared by the names of this service's actions and broadcasts
    public static String getActionPrefix() {
        // For example, the error broadcast BASE_NAME + ".broadcast.ERROR" starts with this string.
        return BASE_NAME + ".";
    }

    // Prefix of the intent extras
    private static String getExtraPrefix() {
        // Not built from BASE_NAME, unlike the action and broadcast prefixes, so receivers must
        // use this exact string for extra keys.
        return "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
    }

    public Audioplayer_1596259738_e7472a634a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596259738_e7472a634a_PlaylistManager");
        // Only the in-memory status starts as UNKNOWN; the stored status keeps its last value
        // until the first setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns UNKNOWN when nothing is stored; valueOf can parse the stored value because setStatus
     * writes only enum names.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(BASE_NAME,
                MODE_PRIVATE);

        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Each of these queries rereads the stored value, so it sees the last status committed by any
     * instance of the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers supply the list that a later EXPAND or SAVE job works on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file. If the service is already performing a task this action
     * will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String srcFile) {
        Intent intent = new Intent(ACTION_PREFIX + "LOAD", null, context,
                Audioplayer_1596259738_e7472a634a_PlaylistManager.class);

        intent.putExtra(getExtraPrefix() + "FILENAME", srcFile);
        // A max age of 0 skips the age check in loadPlaylist, which tests maxAge > 0; an intent
        // without this extra gets one day instead.
        intent.putExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", (long) 0);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before onHandleIntent runs, since every job path sends through it.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so the write can complete; the expander is
        // cancelled whatever the status.
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending()
                    || storage.isRunning()) {
                // the loader can't be interrupted when saving
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here rather than in onHandleIntent, because a CANCEL queued behind a running job
        // would only be seen after that job finished.
        if (intent != null
                && (ACTION_PREFIX + "CANCEL").equals(intent.getAction())) {
            // set to cancelled, the method that executes the action will
            // acknowledge the cancellation
            cancelled = true;

            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The CANCEL intent is still passed on and queued; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "LOAD").equals(action)) {
                // Set first, so isLoadingOrExpanding is true for the whole job, including the
                // filename check.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(getExtraPrefix()
                        + "FILENAME");

                final long maxAge = intent.getLongExtra(getExtraPrefix()
                        + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty filename ends as ERROR_LOADING without touching the loader.
                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist sets STALE, FRESH, NOT_FOUND or ERROR_LOADING itself; a loader
                    // that fails or is cancelled without an exception leaves the status at
                    // LOADING.
                    final Playlist playlist = this.loadPlaylist(filename, maxAge);

                    // Any cancel signal discards the loaded playlist and leaves currentPlaylist
                    // unchanged; the expander checked here can only come from an earlier EXPAND
                    // job of this instance.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }

                    // The STATUS extra tells receivers why: for example STALE when the file was
                    // older than maxAge.
                    if (playlist == null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PREFIX
                                + "PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast
                                .putExtra(getExtraPrefix() + "STATUS", status.name());
                        broadcast.putExtra(getExtraPrefix() + "FILENAME", filename);
                        mBroadcastManager.sendBroadcast(broadcast);
                    } else {
                        if (playlist != null) {
                            // send broadcast when the playlist is ready
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PREFIX
                                    + "PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before AudioService is notified and before the broadcast,
                            // so both see the new list through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);

                            broadcast.putExtra(getExtraPrefix() + "FILENAME",
                                    filename);
                            broadcast.putExtra(getExtraPrefix()
                                    + "PLAYLIST_ID", playlist.id);
                            mBroadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot, so a setCurrentPlaylist call during the job does not change the base
                // list being expanded.
                final Playlist baseList = currentPlaylist;

                if (baseList == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                Playlist playlist = null;

                // Each resource ID defaults to 0 when the extra is missing.
                final int audioItemFilesResId = intent.getIntExtra(
                        getExtraPrefix() + "FILES_RES_ID", 0);

                final int audioItemTitlesResId = intent.getIntExtra(
                        getExtraPrefix() + "TITLES_RES_ID", 0);

                final int audioItemDescriptionsResId = intent.getIntExtra(
                        getExtraPrefix() + "DESCRIPTIONS_RES_ID", 0);

                final int audioItemTrackTypesResId = intent.getIntExtra(
                        getExtraPrefix() + "TRACK_TYPES_RES_ID", 0);

                final String filename = intent
                        .getStringExtra(getExtraPrefix() + "FILENAME");

                boolean saveExpandedPlaylist = false;

                // An empty filename turns saving off whatever the flag says.
                if (!"".equals(filename)) {
                    saveExpandedPlaylist = intent.getBooleanExtra(getExtraPrefix()
                            + "SAVE_AFTER_EXPANDING", false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    sendErrorBroadcast(null, baseList.id);
                    return;
                } else {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // Stored in the field so that a CANCEL or onDestroy can cancel this
                        // expansion; it keeps the base list's id and title.
                        expander = new Playlist.PlaylistExpander(baseList.id, baseList.title);

                        if (expander != null) {
                            final String[] files = resources
                                    .getStringArray(audioItemFilesResId);
                            final String[] titles = resources
                                    .getStringArray(audioItemTitlesResId);
                            final String[] descriptions = resources
                                    .getStringArray(audioItemDescriptionsResId);
                            final String[] trackTypes = resources
                                    .getStringArray(audioItemTrackTypesResId);

                            // copy metadata from base list
                            expander.description = baseList.description;
                            expander.metadataCacheEnabled = baseList.metadataCacheEnabled;
                            expander.category = baseList.category;
                            expander.imageUrl = baseList.imageUrl;

                            // The four arrays are passed to expand together, and the built result
                            // becomes the candidate new playlist.
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked before the result, so a cancel during expand wins even if a playlist
                // was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, baseList.id);
                    return;
                }

                if (playlist != null) {
                    // Set before the callback and broadcast, so listeners that query the stored
                    // status see EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Receives the expanded playlist, before currentPlaylist is replaced by it.
                    AudioService.onPlaylistExpanded(playlist);

                    // send broadcast for UI to keep up when the expanded
                    // playlist is ready
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PREFIX
                            + "PLAYLIST_EXPANDED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // Replaced before the broadcast is sent, so UI receivers that call
                    // getCurrentPlaylist get the expanded list.
                    currentPlaylist = playlist;

                    broadcast.putExtra(getExtraPrefix() + "PLAYLIST_ID",
                            playlist.id);
                    mBroadcastManager.sendBroadcast(broadcast);

                    if (saveExpandedPlaylist) {
                        // Runs in the same job, so the status moves from EXPANDED to SAVING and
                        // then to SAVED or ERROR_SAVING, and a PLAYLIST_SAVED or ERROR broadcast
                        // follows PLAYLIST_EXPANDED.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // Reached when the resources are unavailable or the build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, baseList.id);
                }
            } else if ((ACTION_PREFIX + "SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent
                        .getStringExtra(getExtraPrefix() + "FILENAME");

                // note: no need for cancelling, favor always completing saving operation
                savePlaylist(currentPlaylist, filename);
            } else if ((ACTION_PREFIX + "CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * The SAVING status set here stops onDestroy from cancelling this loader. A null playlist, a
     * null or empty filename, or an IOException all fall through to ERROR_SAVING; only success
     * returns early.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        final Playlist playlist = playlistToSave;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            storage = new Playlist.PlaylistLoader(playlist);

            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Returns a playlist only when the load finished and the status became FRESH. The time is
     * taken before loading, so the age includes the load itself. Example: with maxAge one day
     * (86,400,000 ms) and savedAt 25 hours earlier, age is 90,000,000, which exceeds maxAge, so
     * the status is STALE and null is returned. A savedAt in the future gives a negative age and
     * is also stale.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist newPlaylist = null;

        storage = new Playlist.PlaylistLoader();

        if (storage != null) {
            try {
                long currentTime = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled()
                        && !storage.hasFailed()) {
                    long age = currentTime - storage.savedAt;

                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Keeps the field and the stored value in step, so broadcasts built afterwards carry the same
     * status as the static queries.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    private void sendSavedBroadcast(String filename) {
        final Intent result = new Intent();
        result.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(getExtraPrefix() + "FILENAME", filename);
        mBroadcastManager.sendBroadcast(result);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent result = new Intent();
        result.setAction(BROADCAST_PREFIX + "ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always present; FILENAME and PLAYLIST_ID are added only when non-null.
        result.putExtra(getExtraPrefix() + "STATUS", status.name());

        if (filename != null) {
            result.putExtra(getExtraPrefix() + "FILENAME", filename);
        }

        if (playlistId != null) {
            result.putExtra(getExtraPrefix() + "PLAYLIST_ID", playlistId);
        }

        mBroadcastManager.sendBroadcast(result);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(BASE_NAME,
                MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the job's next step or broadcast.
                editor.commit();
            }
        }
    }
}
