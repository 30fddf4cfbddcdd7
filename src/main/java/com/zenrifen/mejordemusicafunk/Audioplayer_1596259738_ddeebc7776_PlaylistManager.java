/*
 * Loads, expands and saves a shared playlist on the service's worker thread, driven by intents
 * with LOAD, EXPAND, SAVE or CANCEL actions, and reports each outcome as a local broadcast. A LOAD
 * reads a file through Playlist.PlaylistLoader into the static loadedPlaylist. An EXPAND rebuilds
 * that playlist from four string-array resources with Playlist.PlaylistExpander and can then save
 * it, and a SAVE writes loadedPlaylist back out. Each step records a PlaylistStatus in a field and
 * in SharedPreferences, and the static isLoading, isExpanding and isSaving checks read the stored
 * copy. CANCEL is caught in onStartCommand, so it reaches a job already running instead of waiting
 * in the queue.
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

public class Audioplayer_1596259738_ddeebc7776_PlaylistManager extends IntentService {

    /**
     * Set in onCreate; every broadcast goes through it, so no broadcast may be sent before
     * onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
     * its name into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives each service instance: LOAD and EXPAND replace it, SAVE and EXPAND
     * read it, and other classes reach it through getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    /**
     * Holds the loader of the current load or save. It is a field so that onStartCommand and
     * onDestroy, which run on the main thread, can mark it CANCELLED while the worker thread is
     * using it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so once it is set, every later
     * LOAD or EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1596259738_ddeebc7776_PlaylistManager()
    {
        super(Audioplayer_1596259738_ddeebc7776_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds a LOAD intent for the given file. The max age of 0 turns off the staleness check in
     * loadPlaylist, so a saved file is accepted however old it is.
     */
    static Intent createLoadIntent(Context paramContext, String paramString)
    {
        Intent localIntent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1596259738_ddeebc7776_PlaylistManager.class);
        localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", paramString);
        localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Returns null if the load is cancelled or fails, if the file is stale or missing, or on an
     * I/O error.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis)
    {
        Object playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null)
        {
            try
            {
                // The time is taken before the load, so the age is measured from when loading
                // started.
                long now = System.currentTimeMillis();
                playlistFile.load(this, playlistFileName);
                // Failure and cancellation return null without changing the status. The status
                // stays LOADING, and onHandleIntent detects the cancellation itself.
                if ((playlistFile.isCancelled()) || (playlistFile.hasFailed()))
                {
                    return null;
                }

                // A negative age, from a save time later than now, also counts as stale. Example:
                // with maxAgeMillis 5000 and now 10000, savedAt 4000 gives 6000, which is over the
                // limit, so STALE; savedAt 12000 gives -2000, also STALE. With maxAgeMillis 0,
                // neither case applies.
                long time = now - this.playlistFile.savedAt;
                if ((maxAgeMillis > 0L) && ((time < 0L) || (time > maxAgeMillis)))
                {
                    setStatus(PlaylistStatus.STALE);
                    return (Playlist)playlist;
                }

                playlist = this.playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                return (Playlist)playlist;
            }
            catch (FileNotFoundException localFileNotFoundException)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
                return (Playlist)playlist;
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
            }
            // Reached only after an IOException that is not a FileNotFoundException.
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return (Playlist)playlist;
    }

    /**
     * Reads the status that setStatus persisted, so callers can query it through any context
     * without a reference to the running service. It returns UNKNOWN when nothing is stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
    {
        Object localObject = PlaylistStatus.UNKNOWN;
        SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager", 0);
        if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
        {
            String str = localSharedPreferences.getString("STATUS", ((PlaylistStatus)localObject).name());
            // valueOf throws if the stored text is not the name of a PlaylistStatus constant.
            localObject = PlaylistStatus.valueOf(str);
        }
        return (PlaylistStatus)localObject;
    }

    public static String getActionPrefix()
    {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Writes the playlist to the file through a new PlaylistLoader and broadcasts PLAYLIST_SAVED
     * on success. A null playlist, a null or empty filename, or an IOException each end in
     * ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

                return;
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preference are updated together. Broadcasts read the field, so call this
     * before broadcasting.
     */
    private void setStatus(PlaylistStatus paramPlaylistStatus)
    {
        this.status = paramPlaylistStatus;
        saveStatus("STATUS", paramPlaylistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.broadcast.PLAYLIST_SAVED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

        this.broadcastManager.sendBroadcast(localIntent);
    }

    private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
    {
        SharedPreferences localSharedPreferences = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager", 0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString(paramString, paramPlaylistStatus.name());
                // commit writes synchronously, so the status is stored before the worker thread
                // moves on to its next step.
                localEditor.commit();
            }
        }
    }

    /**
     * Either identifier may be null, and it is then left out of the intent. The STATUS extra
     * carries the current status, so the caller must set the failing status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();

        localIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());

        if (filename != null)
            localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) {
            localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(localIntent);
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper paramContextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(paramContextWrapper);
    }

    static boolean isLoading(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        // LOADING and EXPANDING both count as loading.
        boolean bool = (PlaylistStatus.LOADING == localPlaylistStatus) || (PlaylistStatus.EXPANDING == localPlaylistStatus);
        return bool;
    }

    static boolean isSaving(ContextWrapper paramContextWrapper) {
        PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
        boolean bool = (PlaylistStatus.SAVING == localPlaylistStatus) || (PlaylistStatus.EXPANDING == localPlaylistStatus);
        return bool;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is left untouched while the status is SAVING. Otherwise a running or pending
        // loader is marked CANCELLED, and a running or pending expander is cancelled in either
        // case.
        if (PlaylistStatus.SAVING != this.status) {
            if ((this.playlistFile != null) && ((this.playlistFile.isRunning()) || (this.playlistFile.isPending())))
            {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending()))) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. A null intent or an unknown
     * action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            String str1 = intent.getAction();

            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.LOAD".equals(str1)) {
                // Stored first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // The 86400000 ms default applies only when the extra is absent; intents from
                // createLoadIntent carry 0.
                long l = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, l);

                    // Checked before the null test because a cancelled load also returns null. It
                    // must be reported as CANCELLED_LOADING rather than as PLAYLIST_NOT_LOADED.
                    if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        // The STATUS extra holds what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader reported cancellation or
                        // failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");

                        // The static playlist is replaced before AudioService is notified and
                        // before the broadcast is sent, so a receiver that calls getLoadedPlaylist
                        // sees the new one.
                        loadedPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.EXPAND".equals(str1)) {
                // EXPAND needs a playlist that is already loaded. With none, it goes to
                // ERROR_EXPANDING with an error broadcast that has neither a filename nor an id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist localPlaylist1 = loadedPlaylist;

                if (localPlaylist1 != null) {
                        String str2 = localPlaylist1.id;
                        // The four resource ids default to 0 when missing, and getStringArray
                        // throws Resources.NotFoundException for an id that does not exist, so an
                        // EXPAND intent must supply all four.
                        int i = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                        int j = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int k = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int l = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String str3 = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                        // A missing FILENAME extra is null, which passes the empty-string test.
                        // The save is then still attempted, and savePlaylist reports ERROR_SAVING.
                        boolean bool = ((!"".equals(str3)) && (intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
                        Playlist localPlaylist2 = null;
                        Playlist localPlaylist4;
                        if (this.cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, localPlaylist1.id);
                            return;
                        }
                        else {

                            localPlaylist4 = localPlaylist1;
                            if (localPlaylist4 != null) {
                                Resources localResources = getResources();
                                if (localResources != null) {

                                    this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist4.id, localPlaylist4.title);

                                    if(this.playlistExpander != null) {
                                        String[] arrayOfString1 = localResources.getStringArray(i);
                                        String[] arrayOfString2 = localResources.getStringArray(j);
                                        String[] arrayOfString3 = localResources.getStringArray(k);
                                        String[] arrayOfString4 = localResources.getStringArray(l);

                                        // The expander receives id and title in its constructor;
                                        // these four metadata fields are copied onto it from the
                                        // loaded playlist before expand and build run.
                                        this.playlistExpander.description = localPlaylist4.description;
                                        this.playlistExpander.imageUrl = localPlaylist4.imageUrl;
                                        this.playlistExpander.author = localPlaylist4.author;
                                        this.playlistExpander.category = localPlaylist4.category;

                                        localPlaylist2 = this.playlistExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
                                    }
                                }
                            }
                        }

                        // A cancel that arrives during expand is reported as CANCELLED_EXPANDING
                        // even if build produced a playlist. A null result without cancellation
                        // becomes ERROR_EXPANDING.
                        if (((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, str2);
                        }
                        else if (localPlaylist2 != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is notified with the expanded playlist, before
                            // loadedPlaylist is replaced.
                            AudioService.onPlaylistExpanded(localPlaylist2);

                            if (localPlaylist2 != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory("android.intent.category.DEFAULT");

                                loadedPlaylist = localPlaylist2;
                                broadcastIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }

                            // Saving changes the status again, to SAVING and then SAVED or
                            // ERROR_SAVING, so after an EXPAND that saves, the stored status no
                            // longer reads EXPANDED.
                            if (bool) {
                                savePlaylist(localPlaylist2, str3);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, str2);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
            }
            else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.SAVE".equals(str1)) {
                // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING. With no playlist
                // loaded, it reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
            }
            else {
                // Cancel requests are handled in onStartCommand.
                if (!"com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.CANCEL".equals(str1));
            }
        }
    }

    /**
     * onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes effect
     * at once, even while onHandleIntent is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_ddeebc7776.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            this.cancelled = true;
            if (this.playlistFile != null)
            {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null)
            {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still handed to IntentService, which queues it; onHandleIntent has
        // no branch that acts on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
