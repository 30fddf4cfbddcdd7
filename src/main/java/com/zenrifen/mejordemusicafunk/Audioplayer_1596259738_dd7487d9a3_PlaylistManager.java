/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reports each outcome as a local broadcast, and writes a status to shared preferences so other
 * components can poll it through readStatus and the is… helpers. A load reads a file through a
 * PlaylistLoader and can reject it as stale before it becomes the static current playlist. An
 * expand builds a new playlist from four resource string arrays under the current playlist's id
 * and title, makes it current, and can then save it. A save writes the current playlist, so a load
 * or setCurrentPlaylist must come before expand or save. A cancel is caught in onStartCommand,
 * which reaches the worker's loader and expander through volatile fields.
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

public class Audioplayer_1596259738_dd7487d9a3_PlaylistManager extends IntentService {

    /**
     * Shared-preferences file whose one key, kStatusKey, holds the name of the last PlaylistStatus
     * written by setStatus.
     */
    private static final String kPreferencesFilename = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager";
    private static final String kStatusKey = "STATUS";

    /**
     * Request actions for onHandleIntent. Cancel is acted on only in onStartCommand, before the
     * intent is queued.
     */
    private static final String kActionLoad = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.action.LOAD";
    private static final String kActionExpand = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.action.EXPAND";
    private static final String kActionSave = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.action.SAVE";
    private static final String kActionCancel = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.action.CANCEL";

    /**
     * The filename, status and id keys are also put on the outgoing broadcasts, so receivers read
     * results with the same names.
     */
    private static final String kExtraFileName = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String kExtraStatus = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String kExtraId = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String kExtraFilesResId = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String kExtraTitlesResId = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String kExtraDescriptionsResId = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String kExtraTrackTypesResId = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String kExtraSaveAfterExpanding = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String kExtraMaxAgeMillisecs = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Every broadcast is sent through LocalBroadcastManager with CATEGORY_DEFAULT. ERROR carries
     * the status name, plus a filename or id when one is known.
     */
    private static final String kBroadcastIntentPlaylistLoaded = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String kBroadcastIntentPlaylistNotLoaded = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String kBroadcastIntentPlaylistExpanded = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String kBroadcastIntentPlaylistSaved = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String kBroadcastIntentError = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dd7487d9a3.PlaylistManager.broadcast.ERROR";

    // One day
    private static final long kDefaultMaxAgeMillisecs = 86400000L;

    // Temporary single-element store for the current playlist.
    private static Playlist currentPlaylist = null;
    // Keep track of the playlist's status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Set when a cancel request arrives.
    private volatile boolean cancelled;
    // For sending storage-related broadcast intents
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    // Loads or stores a playlist file.
    private volatile Playlist.PlaylistLoader playlistFile;
    // Expands the current playlist from resource arrays.
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1596259738_dd7487d9a3_PlaylistManager() {
        super("Audioplayer_1596259738_dd7487d9a3_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
     * The one-day default applies only when the extra is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(kActionLoad, null, context, Audioplayer_1596259738_dd7487d9a3_PlaylistManager.class);
        intent.putExtra(kExtraFileName, filename);
        intent.putExtra(kExtraMaxAgeMillisecs, 0l);
        return intent;
    }

    /**
     * Returns null when the load is cancelled or fails, or when the file is stale, missing or
     * unreadable. The last three set STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed load
     * changes no status and leaves LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Kept in a field so that onStartCommand and onDestroy can mark this load cancelled from
        // another thread.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile == null) return null;

        try {
            // Taken before load, so the time spent reading the file does not count toward the age.
            long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if (playlistFile.isCancelled() || playlistFile.hasFailed()) return null;

            // Worked example: with the one-day limit of 86400000 and savedAt two days back, the
            // age is 172800000, which is above the limit, so the result is STALE. A savedAt later
            // than now gives a negative age and is also treated as stale.
            long ageSecs = now - playlistFile.savedAt;
            if (maxAgeMillisecs > 0) {
                if ((ageSecs < 0) || (ageSecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
            }
            playlist = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences prefs = contextWrapper.getSharedPreferences(kPreferencesFilename, MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
        // name. With no stored key the result is UNKNOWN.
        if (prefs != null && prefs.contains(kStatusKey)) status = PlaylistStatus.valueOf(prefs.getString(kStatusKey, status.name()));
        return status;
    }

    public static String getPreferencesName() {
        return kPreferencesFilename + ".";
    }

    /**
     * The field is static, so it outlives each service instance. Load and expand set it on
     * success, and expand and save read it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1596259738_dd7487d9a3_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * without touching storage. Success ends as SAVED with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, so a later cancel or onDestroy acts on this save rather than
        // on an earlier load.
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) return;
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * broadcastError reads this.status, so callers must call setStatus before broadcastError for
     * the broadcast to carry the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(kStatusKey, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(kBroadcastIntentPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(kExtraFileName, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(kPreferencesFilename, MODE_PRIVATE);
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;

        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus in another component sees the new value by
        // the time the broadcast that follows is sent.
        editor.commit();
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(kBroadcastIntentError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(kExtraStatus, this.status.name());
        if (filename != null) intent.putExtra(kExtraFileName, filename);
        if (playlistId != null) intent.putExtra(kExtraId, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status rather than the instance field, so any component can
     * call them without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    // Convenience method. Lets callers know whether we are expanding or loading.
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // Convenience method. Lets callers know whether we are expanding or saving.
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any onHandleIntent runs, because every broadcast path uses it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while a save is in progress, so teardown does not interrupt
        // a save. A pending or running expander is cancelled in every case.
        boolean cancelled = (status == PlaylistStatus.SAVING);
        if (!cancelled && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (kActionLoad.equals(action)) {

                // LOADING is written before the filename is checked, so a null or empty filename
                // ends as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(kExtraFileName);
                final long maxAgeMillisecs = intent.getLongExtra(kExtraMaxAgeMillisecs, kDefaultMaxAgeMillisecs);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist;

                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after the load returns, so a cancel that arrives during the load is
                // reported as CANCELLED_LOADING even when a playlist was read. An expander
                // cancelled during an earlier expand request also matches here.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The NOT_LOADED broadcast carries the status that loadPlaylist left: STALE,
                // NOT_FOUND, ERROR_LOADING, or still LOADING when the loader failed.
                if (playlist == null) {
                    Intent loadError = new Intent();
                    loadError.setAction(kBroadcastIntentPlaylistNotLoaded);
                    loadError.addCategory(Intent.CATEGORY_DEFAULT);
                    loadError.putExtra(kExtraStatus, status.name());
                    loadError.putExtra(kExtraFileName, filename);
                    broadcastManager.sendBroadcast(loadError);
                    return;
                }

                if (playlist != null) {
                    Intent loadSuccess = new Intent();
                    loadSuccess.setAction(kBroadcastIntentPlaylistLoaded);
                    loadSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist becomes current before AudioService and the broadcast receivers
                    // hear of it, so they can read it through getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    AudioService.onPlaylistLoaded(playlist);
                    loadSuccess.putExtra(kExtraFileName, filename);
                    loadSuccess.putExtra(kExtraId, playlist.id);
                    broadcastManager.sendBroadcast(loadSuccess);
                }
            } else

            if (kActionExpand.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String id = playlistToExpand.id;
                // A missing extra gives 0. getStringArray throws Resources.NotFoundException for
                // that id, and this method does not catch it.
                final int filesResId = intent.getIntExtra(kExtraFilesResId, 0);
                final int titlesResId = intent.getIntExtra(kExtraTitlesResId, 0);
                final int descriptionsResId =
                        intent.getIntExtra(kExtraDescriptionsResId, 0);
                final int trackTypesResId = intent.getIntExtra(kExtraTrackTypesResId, 0);
                final String playlistFilename = intent.getStringExtra(kExtraFileName);
                // Only the empty string turns saving off. With a null filename and the flag set,
                // savePlaylist runs and reports ERROR_SAVING after the EXPANDED broadcast.
                final boolean saveAfterExpanding = !"".equals(playlistFilename)
                        && intent.getBooleanExtra(kExtraSaveAfterExpanding, false);

                Playlist expandedPlaylist = null;

                if (cancelled) {
                    // The cancel is reported once and the request ends here.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {

                        // Kept in a field so that a cancel arriving in onStartCommand can stop
                        // this expansion.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                        if (expander != null) {

                            final String[] files = resources.getStringArray(filesResId);

                            final String[] titles = resources.getStringArray(titlesResId);

                            final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);

                            final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                            // The expanded playlist takes its cache flags, author and image URL
                            // from the current playlist, not from the intent.
                            expander.metadataCacheEnabled = playlistToExpand.metadataCacheEnabled;
                            expander.playlistCacheEnabled = playlistToExpand.playlistCacheEnabled;
                            expander.author = playlistToExpand.author;
                            expander.imageUrl = playlistToExpand.imageUrl;

                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // If the expander was cancelled, the request is reported as cancelled rather than
                // as an error, and nothing becomes current. Without resources, the expander
                // checked here may be left from an earlier request.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                // A null build result is reported as ERROR_EXPANDING, and the current playlist
                // stays as it was.
                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the expanded playlist, which also becomes current.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent expandSuccess = new Intent();
                        expandSuccess.setAction(kBroadcastIntentPlaylistExpanded);
                        expandSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        expandSuccess.putExtra(kExtraId, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandSuccess);
                    }

                    // Runs after the EXPANDED broadcast, so receivers see EXPANDED first and then
                    // SAVING followed by SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, playlistFilename);
                    }
                }
            } else

            if (kActionSave.equals(action)) {
                // With no current playlist, savePlaylist turns this SAVING into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(kExtraFileName);
                savePlaylist(getCurrentPlaylist(), filename);
            } else

            if (kActionCancel.equals(action)){
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (kActionCancel.equals(action)){
                cancelled = true;
                if (playlistFile != null) playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
