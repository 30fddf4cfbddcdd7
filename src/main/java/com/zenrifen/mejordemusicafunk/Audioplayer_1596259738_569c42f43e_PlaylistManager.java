/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The active playlist is kept in a static field that other classes read and replace through the
 * static getter and setter. Each step records a PlaylistStatus in the instance field and in
 * SharedPreferences, so the static status checks work from any ContextWrapper without a service
 * instance. Results go out as local broadcasts, and loaded or expanded playlists are also handed
 * to AudioService. EXPAND and SAVE both start from currentPlaylist, so a successful load or a
 * setCurrentPlaylist call must come first. A CANCEL request is caught in onStartCommand, which
 * flags the live loader and expander and stops the service.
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

public class Audioplayer_1596259738_569c42f43e_PlaylistManager extends IntentService
{
  /**
   * Set in onCreate and used by every broadcast helper, so no broadcast can be sent before
   * onCreate has run.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Holds the loader of the latest load or save and is replaced on each one. It is volatile
   * because the worker thread writes it while onStartCommand and onDestroy read it on the main
   * thread.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Once set by a CANCEL request, nothing in this class clears it, so later LOAD and EXPAND
   * requests handled by the same instance take their cancelled branch.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the value persisted under the STATUS preference key, and is read by broadcastError and
   * the not-loaded broadcast.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it is shared by every instance of the service in the process and keeps its value
   * after the service is destroyed.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1596259738_569c42f43e_PlaylistManager()
  {
    super("Audioplayer_1596259738_569c42f43e_PlaylistManager");
  }

  /**
   * Reads only the persisted status, so the result reflects the last setStatus call from any
   * instance.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is saving is left running, so shutdown does not interrupt a save. A pending or
    // running load is marked cancelled by setting its state directly.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && ((this.playlistStore.isPending()) || (this.playlistStore.isRunning())))
    {
      this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning())))
    {
      this.playlistExpander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      Object playlist;
      if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms, which is 24 hours, when the extra is absent. createLoadIntent
        // always passes 0, which turns the age check in loadPlaylist off.
        long maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null name produces an error broadcast without a FILENAME extra, because broadcastError
        // skips null values.
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        playlist = loadPlaylist(fileName, maxAgeMillis);
        // Checked after loading returns, so a cancel that arrives mid-load discards the result
        // even when loading succeeded.
        if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
        }
        else if (playlist != null)
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist is replaced before AudioService and the receivers are told, so
            // anyone calling getCurrentPlaylist from there sees the new playlist.
            currentPlaylist = (Playlist)playlist;
            AudioService.onPlaylistLoaded((Playlist)playlist);
            loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", ((Playlist)playlist).id);
            this.broadcastManager.sendBroadcast(loadedIntent);
          }
        }
        else
        {
          // The STATUS extra carries whatever loadPlaylist left: STALE, NOT_FOUND or
          // ERROR_LOADING. It stays LOADING when the loader reported failure without throwing.
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
        }
      }
      else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.EXPAND".equals(action))
      {
        // Status is persisted as EXPANDING before any check, so isExpanding is true even for a
        // request that fails at once.
        setStatus(PlaylistStatus.EXPANDING);
        playlist = currentPlaylist;
        if (playlist != null)
        {
          // A missing resource extra leaves the ID at 0 and is passed on unchanged to
          // getStringArray.
          int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
          // True only when the flag is set and the name is not empty. A null name passes this
          // test, but savePlaylist then rejects it with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;
          Playlist expandedPlaylist;
          // Cancellation is checked before any resources are read, so a cancelled service does no
          // expansion work.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, ((Playlist)playlist).id);
            expandedPlaylist = null;
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes the id and title from the current playlist, and the following
              // lines copy its remaining metadata before expand runs.
              this.playlistExpander = new Playlist.PlaylistExpander(((Playlist)playlist).id, ((Playlist)playlist).title);
              if (this.playlistExpander != null)
              {
                // All four arrays are read with the resource IDs taken from the intent.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.playlistExpander.description = ((Playlist)playlist).description;
                this.playlistExpander.metadataCacheEnabled = ((Playlist)playlist).metadataCacheEnabled;
                this.playlistExpander.author = ((Playlist)playlist).author;
                this.playlistExpander.playlistCacheEnabled = ((Playlist)playlist).playlistCacheEnabled;
                expandedPlaylist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // This is checked after build, so a cancel that arrives during expand discards the
          // built playlist.
          if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, ((Playlist)playlist).id);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, before currentPlaylist is replaced
            // below.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // When saving follows, the status moves on from EXPANDED to SAVING and then to SAVED
            // or ERROR_SAVING, and a saved or error broadcast follows the expanded one.
            if (saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, ((Playlist)playlist).id);
          }
        }
        else
        {
          // With no current playlist, the error broadcast carries neither a file name nor a
          // playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds. If none was loaded, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String fileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, fileName);
      }
      else
      {
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.CANCEL".equals(action);
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Cancellation is handled here because onHandleIntent runs the queued work one at a time
    if ((intent != null) && ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // onStartCommand runs on the main thread as soon as the request arrives, while
      // onHandleIntent may still be busy with earlier work, so the flags here can stop that work.
      this.cancelled = true;
      if (this.playlistStore != null)
      {
        this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null)
      {
        this.playlistExpander.cancel();
      }
      // The service asks to stop here. The CANCEL intent is still passed to super below, so it is
      // also queued for onHandleIntent.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns null on stale, missing, failed or cancelled loads. The reason for the failure is left
   * in status for the caller to report.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.playlistStore = new Playlist.PlaylistLoader();
    if (this.playlistStore != null) {
      try
      {
        // The time is taken before loading, so the time spent reading does not add to the age. For
        // example, with a max age of 86400000 and savedAt 90000000 ms before now, the age is
        // 90000000 and the status becomes STALE.
        long now = System.currentTimeMillis();
        this.playlistStore.load(this, fileName);
        if ((!this.playlistStore.isCancelled()) && (!this.playlistStore.hasFailed()))
        {
          long age = now - this.playlistStore.savedAt;
          // A positive max age rejects playlists that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // Only an accepted playlist is built.
            playlist = this.playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException fileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * A null playlist or a null or empty file name skips straight to ERROR_SAVING, as does a failed
   * write.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing playlistStore with the saving loader while status is SAVING is what lets
      // onDestroy recognise a save and leave it running.
      this.playlistStore = new Playlist.PlaylistLoader(playlist);
      if (this.playlistStore == null) {
        return;
      }
      try
      {
        this.playlistStore.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Returns UNKNOWN when the key is absent. valueOf accepts only constant names, which is all that
   * saveStatusPref writes.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager", 0);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }

  /**
   * Updates the instance field first, so broadcasts built right after this call carry the new
   * status.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatusPref("STATUS", newStatus);
  }

  private void saveStatusPref(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so the new status is persisted before setStatus returns and
        // the next step begins.
        editor.commit();
      }
    }
  }

  private void broadcastSaved(String fileName)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory("android.intent.category.DEFAULT");
    savedIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(savedIntent);
  }

  /**
   * STATUS is always included. FILENAME and PLAYLIST_ID are added only when they are non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(errorIntent);
  }

  /**
   * This is the preference file name followed by a dot.
   */
  public static String getKeyPrefix()
  {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.";
  }

  /**
   * Writes the shared static field directly, so the next EXPAND or SAVE works on this playlist.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * A max age of 0 means the playlist is accepted however old its savedAt time is.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent loadIntent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_569c42f43e.PlaylistManager.action.LOAD", null, context, Audioplayer_1596259738_569c42f43e_PlaylistManager.class);
    loadIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", fileName);
    loadIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }
}
