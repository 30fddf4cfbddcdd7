package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.zenrifen.mejordemusicafunk.Playlist.PlaylistExpander;
import com.zenrifen.mejordemusicafunk.Playlist.PlaylistLoader;
import com.zenrifen.mejordemusicafunk.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves a playlist, one intent at a time, on the IntentService worker thread.
 * Results go out as local broadcasts. The status is also stored in shared preferences, so the UI
 * can poll it through the static getters without a reference to the service.
 */
public class Audioplayer_1596259739_5f14f61bfd_PlaylistManager extends IntentService 
{
  
  private static final String PACKAGE_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_5f14f61bfd";
  
  private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.action.";
  private static final String ACTION_BROADCAST_PREFIX = PACKAGE_NAME + ".PlaylistManager.broadcast.";
  /**
   * Extras use a different prefix from the actions, so build extra keys only from these constants.
   */
  private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";

  /**
   * The identifier for the intent to load a playlist file.
   */
  private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
  
  /**
   * The identifier for the intent to expand a playlist file.
   */
  private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
  
  /**
   * The identifier for the intent to save a playlist file.
   */
  private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
  
  /**
   * The identifier for the intent to cancel loading or expanding a playlist.
   */
  private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
 
  /**
   * The identifier for the intent to inform a playlist has been loaded.
   */
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
  
  /**
   * The identifier for the intent to inform no playlist could be loaded.
   */
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  
  /**
   * The identifier for the intent to inform a playlist has been expanded.
   */
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

  /**
   * The identifier for the intent to inform of a playlist loading or expanding problem. 
   */
  private static final String BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

  /**
   * The identifier for the intent to inform the playlist has been saved.
   */
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

  /**
   * Extra for the filename of the file to load or save.
   */
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

  /**
   * Extra for the id attribute of the Playlist broadcast intents.
   */
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

  /**
   * Extra for the status of the manager in the broadcast intents.
   */
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

  /**
   * Extra for the maximum permissible age of a loaded playlist.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

  /**
   * Extra for the R.array resource id of the resource array of files.
   */
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  
  /**
   * Extra for the R.array resource id of the resource array of track titles.
   */
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  
  /**
   * Extra for the R.array resource id of the resource array of track descriptions.
   */
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  
  /**
   * Extra for the R.array resource id of the resource array of track types.
   */
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

  /**
   * Extra for a flag to signal the playlist should be saved after expanding. 
   */
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  
  /**
   * The last loaded or expanded Playlist, shared between the intents handled by this service.
   */
  private static Playlist loadedPlaylist;

  /**
   * The loader to use.
   */
  private volatile PlaylistLoader loader;

  /**
   * The expander to use.
   */
  private volatile PlaylistExpander expander;
  
  /**
   * The status of the manager.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Sends the local broadcasts with the results of the operations. 
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Indicates whether the loading or expanding of the playlist was cancelled.
   */
  private volatile boolean cancelled;
  
  /**
   * Prepares an intent that indicates the PlaylistManager service should load a playlist file.
   * 
   * @param context The context in which the service will be started.
   * @param fileName The filename of the file to load the playlist from.
   * @return The intent indicating the operation to be carried out.
   */
  static Intent loadIntent(Context context, String fileName) 
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_5f14f61bfd_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    // A maximum age of 0 turns off the age check in loadPlaylist, so this intent accepts a
    // playlist of any age. Without this extra, onHandleIntent would default to one day.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Loads the specified file and returns the resulting Playlist object.
   * 
   * @param fileName The name of the file to load the Playlist from.
   * @param maxAgeMillisecs The maximum permissible age of the playlist in milliseconds.
   * @return The loaded Playlist, or null if the playlist could not be loaded or is too old.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) 
  {
    Playlist playlist = null;
    loader = new PlaylistLoader(); 
    if (loader != null)
    {
      try
      {
        // The time is taken before loading, so the age is measured from when the request started
        // rather than after a slow read.
        long current = System.currentTimeMillis();
        loader.load(this, fileName);
        // If the loader was cancelled or failed without throwing, no status is set here and null
        // is returned.
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          // In case the requirement for a maximum age has been specified, check whether the playlist is not too old 
          long playlistTime = current - loader.savedAt;
          // maxAgeMillisecs <= 0 accepts any age. Otherwise the timestamp must not be in the
          // future and must be at most maxAgeMillisecs old. Example: with a maximum of 86,400,000
          // ms (one day), a file written 90,000,000 ms ago is STALE.
          if (maxAgeMillisecs <= 0 || playlistTime >= 0 && playlistTime <= maxAgeMillisecs)
          {
            // The playlist passed the age test
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // A missing file is reported as NOT_FOUND without a stack trace. Other I/O errors become
        // ERROR_LOADING.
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
   * Gets the status of the PlaylistManager service to return to the UI.
   * 
   * @param context The context in which the service will be started.
   * @return The status.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // This preferences file name must match the one in putStatus, or the UI always reads UNKNOWN.
    // UNKNOWN is also returned when no status has ever been stored.
    SharedPreferences prefs = context.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      if (prefs.contains("STATUS"))
      {
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }  

  public static String actionPrefix() 
  {
    return PACKAGE_NAME + ".PlaylistManager.";
  }
  
  /**
   * Sets the playlist that has been loaded, so it becomes available to the PlaylistManager to expand it.
   * 
   * @param playlist The playlist to set.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    // The field is static, so the playlist outlives the service instance, which IntentService
    // stops once its queue is empty. It lasts only as long as the process.
    Audioplayer_1596259739_5f14f61bfd_PlaylistManager.loadedPlaylist = playlist;
  }
  
  /**
   * Saves the specified playlist to disk.
   * 
   * @param playlist The playlist to save.
   * @param fileName The name of the file to save the playlist to.
   */
  private void savePlaylist(Playlist playlist, String fileName) 
  {
    // A null playlist or a null or empty file name is reported as ERROR_SAVING with a broadcast
    // instead of throwing. The status is set before broadcasting because broadcastError copies the
    // current status into the intent.
    if (playlist == null || fileName == null || "".equals(fileName))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Saving reuses the loader field, which is why onDestroy does not cancel the loader while the
    // status is SAVING.
    loader = new PlaylistLoader(playlist);
    if (loader == null)
    {
      return;
    }
    boolean success = false;
    try
    {
      loader.save(this, fileName);
      success = true;
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(fileName);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Only an IOException from save reaches here; the flag keeps the error status and broadcast
    // off the success path.
    if (!success)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }  
  
  /**
   * Sets the status of the PlaylistManager to inform the UI via the getStatus method. 
   * 
   * @param status the status to set.
   */
  private void setStatus(PlaylistStatus status)
  {
    // The field is read by broadcastError, and the stored preference is what the static getters
    // read from other components.
    this.status = status;
    putStatus("STATUS", status);
  }

  /**
   * Sends a broadcast of the result of saving a playlist file, picked up by the UI via a registered broadcastReceiver.
   */
  private void broadcastSaved(String fileName) 
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Puts one status in the shared preferences.
   * 
   * @param tag the tag indicating the status to put.
   * @param status the value of the status indicator.
   */
  private void putStatus(String tag, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(tag, status.name());
        // commit() writes synchronously on this worker thread, so a getStatus call made after it
        // returns sees the new value.
        editor.commit();
      }
    }
  }
  
  /**
   * Sends a broadcast of a problem that occurred trying to load, expand or save a playlist file, picked up 
   * by the UI via a registered broadcastReceiver. 
   */
  private void broadcastError(String fileName, String playlistId) 
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The intent carries the current status, so callers must call setStatus before sending an
    // error.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null)
    {
      intent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null)
    {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Gets the last loaded Playlist.
   * @return The loaded Playlist.
   */
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
 
  /**
   * Gets a flag that indicates whether the playlist is currently being expanded.
   * 
   * @param context The context in which the service was started.
   * @return True if the playlist is being expanded, false otherwise.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Gets a flag that indicates whether the playlist is currently being loaded or expanded.
   * 
   * @param context The context in which the service was started.
   * @return True if the playlist is being loaded or expanded, false otherwise.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Gets a flag that indicates whether the playlist is currently being saved or expanded.
   * 
   * @param context The context in which the service was started.
   * @return True if the playlist is being saved or expanded, false otherwise.
   */
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
  }

  public Audioplayer_1596259739_5f14f61bfd_PlaylistManager() 
  {
    super("Audioplayer_1596259739_5f14f61bfd_PlaylistManager");
  }
  
  /* (non-Javadoc)
   * @see android.app.IntentService#onCreate()
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onDestroy()
   */
  @Override
  public void onDestroy() 
  {
    if (status != PlaylistStatus.SAVING)  // Don't cancel saving
    {
      // A pending or running load or expansion is marked cancelled when the service is destroyed
      // partway through an operation.
      if (loader != null && (loader.isPending() || loader.isRunning()))
      {
        loader.state = LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  /* (non-Javadoc)
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(Intent intent) 
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) 
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // The one-day default applies only when the extra is missing. loadIntent always sets 0,
        // which turns off the age check.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        if (fileName != null && !"".equals(fileName))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
  
          // Check whether cancelation of the load or expanding operation was requested 
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
          {
            // Cancellation is checked before the result, so a cancelled request is reported as
            // CANCELLED_LOADING even if a playlist was returned.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
            return;
          }
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent intent2 = new Intent();
              intent2.setAction(BROADCAST_PLAYLIST_LOADED);
              intent2.addCategory(Intent.CATEGORY_DEFAULT);
              // The playlist is stored before the broadcast, so a receiver that calls
              // getLoadedPlaylist gets this playlist.
              Audioplayer_1596259739_5f14f61bfd_PlaylistManager.loadedPlaylist = playlist;
              AudioService.onPlaylistLoaded(playlist);
              intent2.putExtra(EXTRA_FILENAME, fileName);
              intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(intent2);
            }
          }
          else
          {
            Intent intent2 = new Intent();
            intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            // The status is whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING, or
            // LOADING if the loader failed without throwing.
            intent2.putExtra(EXTRA_STATUS, status.name());
            intent2.putExtra(EXTRA_FILENAME, fileName);
            broadcastManager.sendBroadcast(intent2);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      } 
      else if (ACTION_EXPAND.equals(action)) 
      {
        setStatus(PlaylistStatus.EXPANDING);
        // This reads the static playlist set by an earlier LOAD or by setLoadedPlaylist. Without
        // one, the result is ERROR_EXPANDING with no ids in the broadcast.
        Playlist basicPlaylist = loadedPlaylist;
        if (basicPlaylist != null)  // If the basic playlist is loaded, it can be expanded
        {
          final String playlistId = basicPlaylist.id;
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int tracktypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null file name still passes this test, and savePlaylist then reports ERROR_SAVING.
          // Only an empty string turns the save off.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // Expand the loaded playlist with the tracks from the resource arrays
          Playlist expandedPlaylist = null;
          // The flag is set by onStartCommand on the main thread and is volatile so this worker
          // thread sees it.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basicPlaylist.id);
            return;
          }
          else if (basicPlaylist != null)
          {
            Resources res = getResources();
            if (res != null)
            {
              expander = new PlaylistExpander(basicPlaylist.id, basicPlaylist.title);
              if (expander != null)
              {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] tracktypes = res.getStringArray(tracktypesResId);
                expander.description = basicPlaylist.description;
                expander.metadataCacheEnabled = basicPlaylist.metadataCacheEnabled;
                expander.author = basicPlaylist.author;
                expander.playlistCacheEnabled = basicPlaylist.playlistCacheEnabled;
                expandedPlaylist = expander.expand(files, titles, descriptions, tracktypes).build();
              }
            }
          }
          // Check whether cancelation of the expanding operation was requested 
          if (expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent intent2 = new Intent();
            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the basic one before the broadcast, so later SAVE or
            // EXPAND intents work on it.
            Audioplayer_1596259739_5f14f61bfd_PlaylistManager.loadedPlaylist = expandedPlaylist;
            intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent2);
            if (saveAfterExpanding)
            {
              // The save runs after the EXPANDED broadcast, so receivers get the expanded result
              // even if the save then fails.
              savePlaylist(expandedPlaylist, filename);
            }
          } 
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else  // There is no playlist to expand
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } 
      else if (ACTION_SAVE.equals(action)) 
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action)) 
      {
        // Cancellation is handled in onStartCommand
      } 
    }
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    // CANCEL is handled here on the main thread because onHandleIntent runs queued intents one at
    // a time. Otherwise a CANCEL sent during a load would wait until the load finished.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) 
    {
      cancelled = true;
      if (loader != null)
      {
        loader.state = LoaderState.CANCELLED;
      }
      if (expander != null)
      {
        expander.cancel();
      }
      // stopSelf() with no id stops the service even with intents still queued, and onDestroy then
      // cancels any pending loader or expander.
      stopSelf();
    } 
    // The CANCEL intent is still passed on and queued, and onHandleIntent treats it as a no-op.
    return super.onStartCommand(intent, flags, startId);
  }
  
}
