/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a saved playlist
 * file, EXPAND builds a larger playlist from the current one plus string-array resources, and SAVE
 * writes the current playlist. Every step records a PlaylistStatus twice, in the volatile status
 * field and in shared preferences through setStatus, so static helpers such as isLoading can query
 * progress from any ContextWrapper. The static currentPlaylist is replaced after a successful load
 * or expand and handed to AudioService, and results go out as local broadcasts. A CANCEL intent is
 * acted on in onStartCommand as soon as it arrives, setting flags that onHandleIntent checks
 * afterwards.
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

public class Audioplayer_1596259738_815c75ae42_PlaylistManager extends IntentService
{
    /**
     * Created in onCreate; every broadcast helper uses it, so broadcasts depend on onCreate having
     * run first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status passed to setStatus; volatile because onDestroy reads it
     * on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND checks it
     * before building.
     */
    private volatile boolean cancelled;
    /**
     * Latest expander, kept in a field so onStartCommand and onDestroy can cancel an expansion
     * running on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Latest loader, used both for loading and saving; kept so onStartCommand and onDestroy can
     * mark it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so it is shared by every instance and by callers of getCurrentPlaylist and
     * setCurrentPlaylist; EXPAND and SAVE both work on it, so a LOAD or setCurrentPlaylist has to
     * happen first.
     */
    private static Playlist currentPlaylist = null;

    public Audioplayer_1596259738_815c75ae42_PlaylistManager()
    {
        super("Audioplayer_1596259738_815c75ae42_PlaylistManager");
    }

    /**
     * MAX_AGE is set to 0, which loadPlaylist treats as no age limit, so intents built here never
     * use the default age read in onHandleIntent.
     */
    static Intent createLoadIntent(Context packageContext, String filename)
    {
        Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.LOAD", null, packageContext, Audioplayer_1596259738_815c75ae42_PlaylistManager.class);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist or null. A null result comes with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with the caller's LOADING left in place when the loader was cancelled or
     * reported failure without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null)
        {
            try
            {
                long timeStart = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.hasFailed())
                {
                    // Age of the saved data, start time minus savedAt: starting at 10,000 with
                    // savedAt 4,000 gives 6,000 ms, which a maxAge of 5,000 rejects as STALE.
                    long loadingTime = timeStart - loader.savedAt;
                    // A positive maxAge rejects saved playlists that are older or dated in the future
                    if(maxAge > 0L && (loadingTime < 0L || loadingTime > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return pl;
                    }
                    // Built only after the age check passes, so stale data never becomes a
                    // playlist.
                    pl = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch(FileNotFoundException fnfe)
            {
                // This catch has to stay before the IOException one, since FileNotFoundException
                // is its subclass; it gives a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the value putStatus stored in the same preferences file, so it works from any
     * ContextWrapper without a service instance; UNKNOWN when nothing was stored yet. valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences settings = contextWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager", 0);
        if(settings != null)
            if(settings.contains("STATUS"))
            {
                String s = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(s);
            }
        return playlistStatus;
    }

    /**
     * Every action string in this class, including the broadcast actions, starts with this text;
     * the extra keys use a shorter prefix and do not.
     */
    public static String getActionPrefix()
    {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist without any status change or broadcast; the next EXPAND or SAVE
     * will use it.
     */
    static void setCurrentPlaylist(Playlist pl)
    {
        currentPlaylist = pl;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and nothing is
     * written. Otherwise a new loader wrapping pl replaces the loader field, and success ends in
     * SAVED plus a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist pl, String filename)
    {
        if(pl == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(pl);
            if(loader != null)
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
        }
    }

    /**
     * The field is assigned first because broadcastError reads it right after this call; the
     * stored copy is for readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readStatus sees the new value as soon as setStatus returns.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus)
    {
        android.content.SharedPreferences settings = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager", 0);
        if(settings != null)
        {
            android.content.SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status name, telling receivers which step failed;
     * filename and playlist id are added only when non-null, so receivers must treat them as
     * optional.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
        {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null)
        {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both LOADING and EXPANDING count as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true for EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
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
        // A save in progress is left to finish; a running or pending load is stopped by setting
        // the loader's state to CANCELLED directly.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        if(workIntent != null)
        {
            String action = workIntent.getAction();
            if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored before the filename check, so an intent without a filename
                // still passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // The default applies only when the extra is absent; intents from createLoadIntent
                // carry 0, which turns the age check off.
                long maxAge = workIntent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else
                {
                    Playlist newPlaylist = loadPlaylist(filename, maxAge);
                    // Any cancel wins over the result: even a playlist read in full is dropped and
                    // reported as CANCELLED_LOADING. Checking after the load catches a cancel that
                    // arrived while it ran.
                    if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else
                    if(newPlaylist != null)
                    {
                        if(newPlaylist != null)
                        {
                            Intent intent = new Intent();
                            intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // The shared playlist is replaced before AudioService is told and
                            // before the broadcast, so anyone reacting to either sees the new
                            // playlist through getCurrentPlaylist. The status stays FRESH, set by
                            // loadPlaylist.
                            currentPlaylist = newPlaylist;
                            AudioService.onPlaylistLoaded(newPlaylist);
                            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else
                    {
                        // Reached when loadPlaylist returned null without a cancel; the STATUS
                        // extra tells why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                        // loader failed without throwing.
                        Intent intent = new Intent();
                        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
                        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            } else
            if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandPlaylist = currentPlaylist;
                if(expandPlaylist != null)
                {
                    String sourcePlaylistId = expandPlaylist.id;
                    // Each resource id defaults to 0 when missing; getStringArray then throws
                    // Resources.NotFoundException, since 0 is never a valid resource id.
                    int filesRes = workIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = workIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsRes = workIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesRes = workIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Saving needs the SAVE_AFTER_EXPANDING flag and a filename other than empty;
                    // a null filename still reads the flag, and savePlaylist then fails it with
                    // ERROR_SAVING.
                    if("".equals(filename))
                    {
                        saveAfterExpanding = false;
                    } else
                    {
                        saveAfterExpanding = workIntent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A cancel that came before expansion leaves currentPlaylist unchanged.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandPlaylist.id);
                        return;
                    } else
                    if(expandPlaylist != null)
                    {
                        Resources res = getResources();
                        if(res != null)
                        {
                            // The expander gets the source id and title, and the next lines copy
                            // description, cache flag, author and image URL, so the expanded
                            // playlist keeps them.
                            expander = new Playlist.PlaylistExpander(expandPlaylist.id, expandPlaylist.title);
                            if(expander != null)
                            {
                                String files[] = res.getStringArray(filesRes);
                                String relis[] = res.getStringArray(titlesRes);
                                String descs[] = res.getStringArray(descsRes);
                                String types[] = res.getStringArray(typesRes);
                                expander.description = expandPlaylist.description;
                                expander.metadataCacheEnabled = expandPlaylist.metadataCacheEnabled;
                                expander.author = expandPlaylist.author;
                                expander.imageUrl = expandPlaylist.imageUrl;
                                // The four arrays go in files, titles, descriptions, types order;
                                // build turns the expanded data into the new playlist.
                                expandedPlaylist = expander.expand(files, relis, descs, types).build();
                            }
                        }
                    }
                    // A cancel during expand discards whatever was built, leaving currentPlaylist
                    // as it was.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else
                    if(expandedPlaylist != null)
                    {
                        // AudioService is notified before currentPlaylist is replaced, so during
                        // that call getCurrentPlaylist still returns the source playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if(expandedPlaylist != null)
                        {
                            Intent intent = new Intent();
                            intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intent);
                        }
                        // The save runs on the same worker thread after the broadcast, so the
                        // status goes from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        if(saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else
                {
                    // With no current playlist the error broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // currentPlaylist is null if nothing has been loaded or set yet; savePlaylist then
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
            } else
            if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect even while the worker is busy. It sets the flag, cancels the current loader and
     * expander, and calls stopSelf; the intent is still passed to super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null && "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_815c75ae42.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
