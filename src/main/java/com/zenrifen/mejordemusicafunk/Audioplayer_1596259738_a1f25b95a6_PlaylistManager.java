/*
 * Runs playlist work on an IntentService worker thread: loading a playlist from a file, expanding
 * the current playlist from string-array resources, and saving it, with each outcome reported as a
 * local broadcast. Each step records a PlaylistStatus in two places: a volatile field that the
 * broadcasts read, and private SharedPreferences that the static is* queries read through any
 * ContextWrapper. The static currentPlaylist is shared by all instances. Load and expand replace
 * it and hand the result to AudioService, while expand and save read it, so those two need a prior
 * successful load or setCurrentPlaylist. Cancel requests skip the work queue in onStartCommand and
 * set flags that the worker checks after loading and expanding.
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

public class Audioplayer_1596259738_a1f25b95a6_PlaylistManager
  extends IntentService
{
  private static final String TAG = "Audioplayer_1596259738_a1f25b95a6_PlaylistManager";
  /**
   * Ends in '.', so every action and broadcast name is formed by appending to it.
   */
  private static final String ID_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a1f25b95a6.PlaylistManager.";
  // Extras use a shorter prefix than actions and broadcasts
  private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";
  
  public static final String ACTION_LOAD = ID_PREFIX + "action.LOAD";
  public static final String ACTION_EXPAND = ID_PREFIX + "action.EXPAND";
  public static final String ACTION_SAVE = ID_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL = ID_PREFIX + "action.CANCEL";
  public static final String PLAYLIST_LOADED = ID_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String PLAYLIST_NOT_LOADED = ID_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String PLAYLIST_EXPANDED = ID_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String PLAYLIST_SAVED = ID_PREFIX + "broadcast.PLAYLIST_SAVED";
  public static final String ERROR = ID_PREFIX + "broadcast.ERROR";

  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  /**
   * substring(0, length - 1) keeps all but the last character, so the preferences file name is
   * ID_PREFIX without its trailing '.'.
   */
  private static final String PREFS_NAME = ID_PREFIX.substring(0, -1 + ID_PREFIX.length());
  /**
   * readStatus and updateStatus use the literal "STATUS" instead of this constant, so the two must
   * stay equal.
   */
  public static final String PREF_STATUS = "STATUS";

  /**
   * Static, so a playlist loaded by one service instance is still there for a later expand or save
   * intent after the service has been destroyed and recreated.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;
  
  /**
   * These fields are written on the main thread by onStartCommand and onDestroy and read on the
   * worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
   * gets 86400000 ms (24 hours) instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_a1f25b95a6_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns the loaded playlist, or null after setting STALE, NOT_FOUND or ERROR_LOADING; on
   * cancel or failure it returns null and leaves the status untouched.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long nowMillisecs = System.currentTimeMillis();
        this.loader.load(this, filename);
        if (this.loader.isCancelled()) {
          return null;
        }
        if (this.loader.hasFailed()) {
          return null;
        }
        // The age is measured from the clock reading taken before loading, against the savedAt
        // time read from the file.
        long ageMillisecs = nowMillisecs - this.loader.savedAt;
        // A negative age (savedAt in the future) also counts as stale; for example, max 86400000
        // with a file saved 172800000 ms ago gives STALE and null.
        if (maxAgeMillisecs > 0L && (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs))
        {
          updateStatus(PlaylistStatus.STALE);
          return null;
        }
        playlist = this.loader.getPlaylist(this);
        updateStatus(PlaylistStatus.FRESH);
        return playlist;
      }
      catch (FileNotFoundException fileNotFoundException)
      {
        updateStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * A null playlist, a null or empty filename, or an IOException each end in ERROR_SAVING plus an
   * ERROR broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename))
    {
      updateStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, filename);
        updateStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();        
      }
    }
    updateStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Falls back to UNKNOWN when no status has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name,
      // so only updateStatus should write this key.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getPrefix()
  {
    return ID_PREFIX;
  }

  /**
   * Lets other code seed the playlist that ACTION_EXPAND and ACTION_SAVE operate on, without a
   * load.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  public Audioplayer_1596259738_a1f25b95a6_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super(TAG);
  }
  
  /**
   * Carries the current status name, so receivers can tell which failure or cancellation caused
   * the ERROR broadcast.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent msg = new Intent();
    msg.setAction(ERROR);
    msg.addCategory("android.intent.category.DEFAULT");
    msg.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) msg.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null) msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(msg);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent msg = new Intent();
    msg.setAction(PLAYLIST_SAVED);
    msg.addCategory("android.intent.category.DEFAULT");
    msg.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(msg);
  }
  
  private void saveStatus(String name, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(name, status.name());
        // commit writes synchronously, so the status is already stored before any broadcast that
        // follows it is sent.
        editor.commit();
      }
    }
  }
  
  private void updateStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", status);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  
  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING also counts as loading here, and isSaving treats it as saving too.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper depends on this; Android runs onCreate before any onHandleIntent
    // call.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is saving is left running, so destroying the service does not cut off a save
    // in progress.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is stored before the extras are checked, so isLoading reports true for the whole
        // request.
        updateStatus(PlaylistStatus.LOADING);
        // The literal extra keys used in this method equal the EXTRA_* constants; changing
        // EXTRA_PREFIX means changing them too.
        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        long maxAgeMillisecs = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename == null || "".equals(filename))
        {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        // Any cancel flag wins, even if a playlist was loaded: the result is then dropped and
        // CANCELLED_LOADING is reported.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
        {
          updateStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          Intent msg = new Intent();
          msg.setAction(PLAYLIST_LOADED);
          msg.addCategory("android.intent.category.DEFAULT");
          // currentPlaylist is replaced before AudioService is told and the broadcast goes out, so
          // receivers already see the new playlist.
          currentPlaylist = playlist;
          AudioService.onPlaylistLoaded(playlist);
          msg.putExtra(EXTRA_FILENAME, filename);
          msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(msg);
        }
        else
        {
          Intent msg = new Intent();
          msg.setAction(PLAYLIST_NOT_LOADED);
          msg.addCategory("android.intent.category.DEFAULT");
          // The status shows the reason: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
          // loader failed without an exception.
          msg.putExtra(EXTRA_STATUS, status.name());
          msg.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(msg);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        updateStatus(PlaylistStatus.EXPANDING);
        // Works on a snapshot of the static field, so a concurrent setCurrentPlaylist does not
        // change the playlist being expanded.
        Playlist tmpPlaylist = currentPlaylist;
        if (tmpPlaylist == null)
        {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = tmpPlaylist.id;
        Playlist newPlaylist = null;
        int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // Only an empty filename turns saving off; a null filename with the flag set reaches
        // savePlaylist, which reports ERROR_SAVING.
        boolean saveAfterExpanding = (! "".equals(filename))
          && intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        if (cancelled)
        {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, tmpPlaylist.id);
          return;
        } else if (tmpPlaylist != null)
        {
          Resources res = getResources();
          if (res != null)
          {
            // The new expander copies the description, image, author and cache setting, so the
            // expanded playlist keeps the source playlist's metadata.
            expander = new Playlist.PlaylistExpander(tmpPlaylist.id, tmpPlaylist.title);
            if (expander != null)
            {
              String [] filesArray = res.getStringArray(filesResId);
              String [] titlesArray = res.getStringArray(titlesResId);
              String [] descriptionsArray = res.getStringArray(descriptionsResId);
              String [] trackTypesArray = res.getStringArray(trackTypesResId);
              expander.description = tmpPlaylist.description;
              expander.imageUrl = tmpPlaylist.imageUrl;
              expander.author = tmpPlaylist.author;
              expander.metadataCacheEnabled = tmpPlaylist.metadataCacheEnabled;
              newPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
            }
          }
        }
        // A cancel that arrives during expand takes precedence over any playlist the expander
        // produced.
        if ((expander != null) && (expander.isCancelled()))
        {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else if (newPlaylist != null)
        {
          updateStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the expanded playlist. currentPlaylist is replaced with the
          // expanded one just below.
          AudioService.onPlaylistExpanded(newPlaylist);
          if (newPlaylist != null)
          {
            Intent msg = new Intent();
            msg.setAction(PLAYLIST_EXPANDED);
            msg.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = newPlaylist;
            msg.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(msg);
          }
          // The save runs only after the EXPANDED broadcast, so receivers hear about the expansion
          // before PLAYLIST_SAVED or ERROR.
          if (saveAfterExpanding) {
            savePlaylist(newPlaylist, filename);
          }          
        }
        else
        {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        updateStatus(PlaylistStatus.SAVING);
        // With no current playlist, savePlaylist reports ERROR_SAVING for the given filename.
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int id)
  {
    // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches the
    // running loader or expander at once instead of waiting behind it.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) expander.cancel();
      stopSelf();
    }
    // The cancel intent is still queued, and onHandleIntent ignores it when it comes up.
    return super.onStartCommand(intent, flags, id);
  }
}
