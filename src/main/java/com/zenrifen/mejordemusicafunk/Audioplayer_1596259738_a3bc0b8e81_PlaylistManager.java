/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a saved playlist and checks
 * its age, EXPAND rebuilds the held playlist from four string-array resources, and SAVE writes the
 * held playlist to a file. The LOAD or EXPAND result goes into a static field shared by all
 * instances and is also passed to AudioService. Each status change goes through setStatus, which
 * also commits it to shared preferences, and outcomes go out as local broadcasts. A CANCEL intent
 * is acted on in onStartCommand on the main thread while the worker may still be busy.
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

public class Audioplayer_1596259738_a3bc0b8e81_PlaylistManager
  extends IntentService
{
  /**
   * Written by onStartCommand on the main thread and read by the worker in onHandleIntent, hence
   * volatile; the same holds for loader, expander and status.
   */
  private volatile boolean cancelled;
  /**
   * Obtained in onCreate, which runs before any intent is handled, so every broadcast method can
   * use it.
   */
  private LocalBroadcastManager broadcaster = null;
  /**
   * Replaced by each load and each save, so onStartCommand and onDestroy act on the most recent
   * one.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  private volatile Playlist.PlaylistExpander expander = null;
  /**
   * In-memory copy of the value committed under STATUS; the PLAYLIST_NOT_LOADED and error
   * broadcasts report its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives this service instance: EXPAND and SAVE work on whatever the last LOAD
   * or EXPAND stored here, or on a playlist given to setLoadedPlaylist.
   */
  private static Playlist loadedPlaylist = null;
  
  public Audioplayer_1596259738_a3bc0b8e81_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super(Audioplayer_1596259738_a3bc0b8e81_PlaylistManager.class.getSimpleName());
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.LOAD".equals(action))
      {
        // Set first so isLoadingOrExpanding reports true for the whole load.
        setStatus(PlaylistStatus.LOADING);
        String playlistFile = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // Without the extra the limit is 86400000 ms; createLoadIntent passes 0, which turns the
        // age check in loadPlaylist off.
        long maxPlaylistAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty name skips loading and goes straight to ERROR_LOADING.
        if ((playlistFile != null) && (!"".equals(playlistFile)))
        {
          Playlist loadedPlaylist = loadPlaylist(playlistFile, maxPlaylistAge);
          // Cancellation wins over a result: a playlist that did load is still dropped when CANCEL
          // arrived during the load.
          if ((cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(playlistFile, null);
          }
          else if (loadedPlaylist != null)
          {
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.broadcast.PLAYLIST_LOADED");
            bcIntent.addCategory("android.intent.category.DEFAULT");
            
            // Stored before AudioService and the receivers are told, so a receiver calling
            // getLoadedPlaylist sees the new playlist; status stays FRESH as loadPlaylist set it.
            Audioplayer_1596259738_a3bc0b8e81_PlaylistManager.loadedPlaylist = loadedPlaylist;
            AudioService.onPlaylistLoaded(loadedPlaylist);
            bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFile);
            bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
            this.broadcaster.sendBroadcast(bcIntent);
          }
          else
          {
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            bcIntent.addCategory("android.intent.category.DEFAULT");
            // The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
            // still LOADING when the loader reported failure without throwing.
            bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
            bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFile);
            this.broadcaster.sendBroadcast(bcIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(playlistFile, null);
        }
      }
      else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Works on the static playlist; the intent carries only resource ids and a file name, not
        // the playlist itself.
        Playlist initialPlaylist = loadedPlaylist;
        if (initialPlaylist != null)
        {
          Playlist expandedPlaylist = null;
          String playlistId = initialPlaylist.id;
          // None of the four array ids has a usable default: a missing extra gives 0, and
          // getStringArray(0) throws Resources.NotFoundException.
          int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypeResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String playlistFileName = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
          // Saving needs both a name that is not empty and the SAVE_AFTER_EXPANDING flag;
          // savePlaylist checks the name for null itself.
          boolean savePlaylistAfterExpanding = !("".equals(playlistFileName)) && (intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          // Only a CANCEL that arrived before this point is seen here; one arriving during
          // expand() is caught through expander.isCancelled() below.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, initialPlaylist.id);
            return;
          }
          else if (initialPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Held in the field so a CANCEL or onDestroy can call cancel() on it while expand()
              // runs.
              this.expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionResId);
                String[] trackTypes = resources.getStringArray(trackTypeResId);
                Playlist.PlaylistExpander playlistExpander = this.expander;
                // Only id and title go through the constructor; author, description, category and
                // image are copied here so the expanded playlist keeps them.
                playlistExpander.author = initialPlaylist.author;
                playlistExpander.description = initialPlaylist.description;
                playlistExpander.category = initialPlaylist.category;
                playlistExpander.imageUrl = initialPlaylist.imageUrl;
                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked before the result, so an expansion cancelled part way reports
          // CANCELLED_EXPANDING with the id read before expansion.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the playlist before the static field is replaced, and the
            // broadcast goes out after both.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            bcIntent.addCategory("android.intent.category.DEFAULT");
            
            loadedPlaylist = expandedPlaylist;
            bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcaster.sendBroadcast(bcIntent);
            
            // Saving runs after the EXPANDED broadcast, so status then moves on to SAVING and
            // SAVED, or to ERROR_SAVING.
            if (savePlaylistAfterExpanding) {
              savePlaylist(expandedPlaylist, playlistFileName);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
        }
        else
        {
          // No playlist is held, so the error broadcast carries neither file name nor id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
        }
      }
      else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves the static playlist; a null playlist or a missing name ends in ERROR_SAVING inside
        // savePlaylist.
        savePlaylist(loadedPlaylist, intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as each intent is delivered, so CANCEL takes effect at once instead
    // of waiting behind queued work.
    if ((intent != null) && ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      // The loader is marked by setting its state field directly, the expander through cancel().
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still queued by the superclass; onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static Intent createLoadIntent(Context caller, String playlistFileName)
  {
    // Sets the maximum age to 0, so a playlist loaded through this intent is accepted however old
    // its saved timestamp is.
    Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.action.LOAD", null, caller, Audioplayer_1596259738_a3bc0b8e81_PlaylistManager.class);
    
    intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFileName);
    
    intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    
    return intent;
  }
  
  /**
   * Reads the status committed by setStatus, so any context can ask even while the service is not
   * running. A missing key gives UNKNOWN, and a stored name that is not a PlaylistStatus constant
   * makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapperContext)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapperContext.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager", 0);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Shared start of every action and broadcast name used here, not of the extra keys.
   */
  public static String getActionPrefix()
  {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.";
  }
  
  /**
   * Returns the playlist only when the load finished, was not cancelled, did not fail and passed
   * the age check. Otherwise it returns null, and status tells which case applied, except that a
   * silent failure or cancel leaves status unchanged.
   */
  private Playlist loadPlaylist(String path, long maxPlaylistAge)
  {
    Playlist loadedPlaylist = null;
    
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try
      {
        // Taken before load() so the age is measured from the start of the request. With a
        // 86400000 ms limit, a timestamp 90000000 ms old is STALE, and one 1000 ms ahead gives age
        // -1000, also STALE.
        long startTime = System.currentTimeMillis();
        this.loader.load(this, path);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // a positive maximum age rejects playlists that are too old or dated in the future
          long age = startTime - this.loader.savedAt;
          if ((maxPlaylistAge > 0L) && ((age < 0L) || (age > maxPlaylistAge)))
          {
            setStatus(PlaylistStatus.STALE);
            // Returns before getPlaylist(), so a stale playlist is never stored or announced.
            return null;
          }
          loadedPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
      }
      catch (FileNotFoundException e)
      {
        // Caught before IOException because FileNotFoundException is its subclass.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }
  
  /**
   * Status moves from SAVING to SAVED with a PLAYLIST_SAVED broadcast, or ends in ERROR_SAVING
   * with an error broadcast; both failure paths share the error block below.
   */
  private void savePlaylist(Playlist playlist, String playlistFileName)
  {
    boolean error = false;
    if ((playlist == null) || (playlistFileName == null) || ("".equals(playlistFileName)))
    {
      error = true;
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      // With status at SAVING, onDestroy leaves this loader running.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader != null) {
        try
        {
          this.loader.save(this, playlistFileName);
          setStatus(PlaylistStatus.SAVED);
          sendPlaylistSavedBroadcast(playlistFileName);
        }
        catch (IOException e)
        {
          error = true;
          e.printStackTrace();
        }
      }
    }
    if (error)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(playlistFileName, null);
    }
  }
  
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit() writes synchronously, so the value is stored before getStatus in another
        // context reads it.
        editor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }
  
  private void sendPlaylistSavedBroadcast(String filename)
  {
    Intent bcIntent = new Intent();
    bcIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.broadcast.PLAYLIST_SAVED");
    bcIntent.addCategory("android.intent.category.DEFAULT");
    bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(bcIntent);
  }
  
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent bcIntent = new Intent();
    bcIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a3bc0b8e81.PlaylistManager.broadcast.ERROR");
    bcIntent.addCategory("android.intent.category.DEFAULT");
    // Each error broadcast carries the current status name, which is how receivers tell a cancel
    // from a failure; file name and id are added only when known.
    bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      bcIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(bcIntent);
  }
  
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left running; any other pending or running load is marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
}
