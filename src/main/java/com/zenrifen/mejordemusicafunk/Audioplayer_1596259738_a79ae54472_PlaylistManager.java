package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs queued intents one at a time on a single worker thread. Only CANCEL is acted
 * on earlier, on the main thread, in onStartCommand().
 */
public class Audioplayer_1596259738_a79ae54472_PlaylistManager
        extends IntentService
{
  /*
    PlaylistManager is a service that is used to load, save, and expand Playlist objects.
    Its status is kept in a field and in SharedPreferences; results are sent as local broadcasts.

    If the given Intent action is LOAD:
    -   Creates a new PlaylistLoader, loads the Playlist from the given file and builds the
        Playlist object from it. If the loaded Playlist is older than the given max age, the
        load counts as a failure. The Playlist is handed to the AudioService.
    -   Broadcasts PLAYLIST_LOADED (or PLAYLIST_NOT_LOADED) and keeps the Playlist in a
        static field.
    If the given Intent action is EXPAND:
    -   Expands the loaded Playlist with the string-array resources named in the extras
        (files, titles, descriptions and track types).
    -   Broadcasts PLAYLIST_EXPANDED, keeps the expanded Playlist in the static field and
        saves it if SAVE_AFTER_EXPANDING is set.
    If the given Intent action is SAVE:
        savePlaylist() is called with the loaded Playlist and the given file path.
    If the given Intent action is CANCEL:
        handled in onStartCommand(): running work is cancelled and stopSelf() is called.
  */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * These fields are volatile because the main thread writes them (onStartCommand, onDestroy)
   * while the worker thread reads them.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever set to true, so once CANCEL arrives every later LOAD or EXPAND handled by this
   * instance reports cancellation.
   */
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Static so the playlist outlives this service instance. EXPAND and SAVE both read it, and it is
   * replaced only after a successful load or expansion.
   */
  private static Playlist loadedPlaylist;

  // // // // // // // // // // // //
  // CONSTRUCTORS
  // // // // // // // // // // // //

  public Audioplayer_1596259738_a79ae54472_PlaylistManager()
  {
    super(Audioplayer_1596259738_a79ae54472_PlaylistManager.class.getSimpleName());
  }

  // // // // // // // // // // // //
  // INTENT CREATORS
  // // // // // // // // // // // //

  /**
   * Creates a PLAYLIST_LOAD Intent that contains the following extras:
   * (1) EXTRA_FILENAME: Contains the filepath of the Playlist
   * (2) EXTRA_MAX_AGE_MILLISECS: Contains a "staleness" limit in the form of a max age
   *                             (age == now - Playlist load timestamp in milliseconds)
   *                             for the Playlist. It is set to 0 here, so the check
   *                             is not performed
   * @param c Context
   * @param filename Playlist filepath
   * @return generated load Intent
   */
  static Intent createLoadIntent(Context c, String filename)
  {
    Intent load;
    load = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.LOAD", null,
                      c, Audioplayer_1596259738_a79ae54472_PlaylistManager.class);
    load.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    // 0 overrides the one-day default in onHandleIntent() and turns the age check off.
    load.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return load;
  }

  // // // // // // // // // // // //
  // ACTIONS (actually "private" methods)
  // // // // // // // // // // // //

  /**
   * Creates a PlaylistLoader object (contains methods to load, save, and build
   * Playlist objects) to load the Playlist from its filepath.
   *
   * @param filename  Playlist filepath
   * @param maxAgeMillis Auto-fail if the loadedPlaylist is older than this amount, in milliseconds.
   *                     If 0, this check is skipped
   * @return Playlist object built by the PlaylistLoader after it's loaded. A null object
   * means the Playlist was stale, cancelled or an error occurred.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist;

    // set to null (initially)
    playlist = null;
    // The loader is kept in a field so CANCEL and onDestroy() can mark it cancelled while load()
    // runs.
    loader = new Playlist.PlaylistLoader();

    if(loader != null)
    {
      try
      {
        long now;

        // Taken before load(), so age is measured against the moment loading started.
        now = System.currentTimeMillis();

        // use PlaylistLoader to load Playlist from its filepath
        loader.load(this, filename);

        // If the loader reports cancelled or failed, nothing is built and the status stays
        // LOADING.
        if(!loader.isCancelled() && !loader.hasFailed())
        {
          // age of the loaded playlist
          long age = now - loader.savedAt;

          // A negative age (savedAt later than now) also counts as stale. Example: maxAgeMillis
          // 86,400,000 and savedAt 90,000,000 ms before now gives STALE.
          if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            // too old
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // build Playlist object from the loader after it's loaded
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch(FileNotFoundException e)
      {
        // This catch must stay before IOException: FileNotFoundException is a subclass, so the
        // reverse order does not compile.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // Null covers stale, not found, I/O error, cancelled and failed loaders; this.status tells
    // them apart.
    return playlist;
  }

  /**
   * Loads PlaylistManager status
   * @param c context wrapper used to read the SharedPreferences
   * @return the Playlist's status, if available, otherwise UNKNOWN
   */
  static PlaylistStatus getStatus(ContextWrapper c)
  {
    SharedPreferences sharedPrefs;
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Must name the same preferences file as saveStatusToPrefs().
    sharedPrefs = c.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager", MODE_PRIVATE);
    // valueOf() throws IllegalArgumentException if the stored text is not a current constant name,
    // for example after a constant is renamed.
    if(sharedPrefs != null && sharedPrefs.contains("STATUS"))
      status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Called when PlaylistManager is created. Runs on main (UI) thread
   */
  @Override
  public void onCreate()
  {
    // super.onCreate() must run first because IntentService starts its worker thread there.
    super.onCreate();
    // local broadcast manager used to send all results
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  /**
   * Called when PlaylistManager is destroyed. Runs on main (UI) thread
   */
  @Override
  public void onDestroy()
  {
    // onDestroy has a similar effect as cancel action
    if(status != PlaylistStatus.SAVING)
    {
      // Skipped while status is SAVING, so destroying the service does not interrupt a save in
      // progress.
      if(loader != null && (loader.isPending() || loader.isRunning()))
      {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if(expander != null && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Handler doesn't run on UI thread
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent carries no action; nothing is done and nothing is broadcast.
    if(intent == null)
      return;

    String action = intent.getAction();

    // Action strings must match the senders exactly. Extra keys use a shorter prefix than actions
    // and broadcasts.
    if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.LOAD".equals(action))
    {
      // loading
      setStatus(PlaylistStatus.LOADING);

      // 24 * 3600 * 1000 = 86,400,000 fits in an int before widening. It applies only when the
      // extra is absent.
      long   maxAgeMillis = 24 * 3600 * 1000; // 1 day
      String filename     = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

      maxAgeMillis = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

      // make sure filepath was passed
      if(filename != null && !"".equals(filename))
      {
        // load Playlist
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);

        // make sure user didn't press cancel while loading
        if (!cancelled && (loader == null || !loader.isCancelled()))
          if (expander == null || !expander.isCancelled())
            if (playlist != null)
            {
              // broadcast playlist loaded
              if (playlist != null)
              {
                Intent broadcast;
                broadcast = new Intent();
                broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced only on success; a failed or cancelled load keeps the previous
                // playlist.
                loadedPlaylist = playlist;
                AudioService.onPlaylistLoaded(playlist);
                broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcast);
              }
            } else
            {
              // playlist failed to load
              Intent broadcast;

              broadcast = new Intent();
              broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries whatever status loadPlaylist() left: STALE, NOT_FOUND, ERROR_LOADING, or
              // LOADING for a cancelled or failed loader.
              broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
              broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
              broadcastManager.sendBroadcast(broadcast);
            }
          else {
            // cancelled
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            // A cancelled expander left by an earlier EXPAND in this instance also leads here.
            broadcastError(filename, null);
          }
        else {
          // cancelled
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
      } else {
        // missing or invalid filepath
        setStatus(PlaylistStatus.ERROR_LOADING);
        // A null filename means the error broadcast carries no FILENAME extra.
        broadcastError(filename, null);
      }
    }
    else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.EXPAND".equals(action)) {
      // expanding
      Playlist playlist = null;
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND needs a playlist from an earlier LOAD or setLoadedPlaylist(); otherwise it ends in
      // ERROR_EXPANDING with no ids.
      Playlist play  = loadedPlaylist;
      if(play != null) {
        String id   = play.id;
        // All four resource ids must be supplied. The default 0 is never a valid resource id, so
        // getStringArray() would throw Resources.NotFoundException.
        int    filesResId =
                intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
        int
                titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
        int
                descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int
                trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String
                filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // A null filename passes this test, but savePlaylist() then reports ERROR_SAVING.
        boolean save     =
                (!"".equals(filename) &&
                intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        if(cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, play.id);
          return;
        } else {
          if(play != null) {
            Resources r;
            r = getResources();
            if(r != null) {
              String[]                           files, titles, descriptions,
                      trackTypes;
              Playlist.PlaylistExpander expanderUI;
              expanderUI = new Playlist.PlaylistExpander(play.id, play.title);

              if(expanderUI != null)
              {
                // Assigned before expand() runs so CANCEL and onDestroy() can reach it.
                expander = expanderUI;
                files = r.getStringArray(filesResId);
                titles = r.getStringArray(titlesResId);
                descriptions = r.getStringArray(descriptionsResId);
                trackTypes = r.getStringArray(trackTypesResId);
                // These fields come from the loaded playlist, so the expanded result keeps them.
                expander.description = play.description;
                expander.category = play.category;
                expander.metadataCacheEnabled = play.metadataCacheEnabled;
                expander.playlistCacheEnabled = play.playlistCacheEnabled;
                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
        }
        // Checked after expansion; a cancelled expansion's result is discarded.
        if(expander != null && expander.isCancelled())
        {
          // cancelled
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, id);
        } else {
          if(playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            // broadcast playlist expansion
            if(playlist != null) {
              Intent broadcast;
              broadcast = new Intent();
              broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The static field takes the expanded playlist before the broadcast goes out, so
              // receivers can read it through getLoadedPlaylist().
              loadedPlaylist = playlist;
              broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            // Saving comes after the EXPANDED broadcast and sends its own SAVED or ERROR
            // broadcast, leaving status SAVED or ERROR_SAVING.
            if(save)
              savePlaylist(playlist, filename);
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    } else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.SAVE".equals(action)) {
      // save the playlist loaded locally onto the device, in its filepath
      setStatus(PlaylistStatus.SAVING);
      // With no playlist loaded, this ends in ERROR_SAVING.
      savePlaylist(
              loadedPlaylist, // get playlist currently loaded
              intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME")); // get playlist filepath
    } else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.CANCEL".equals(action)) {
      // handled in onStartCommand()
    }
  }

  /**
   * super.onStartCommand() still queues CANCEL, so onHandleIntent() later receives it and does
   * nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if(intent != null)
    {
      String action = intent.getAction();
      if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if(loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null)
          expander.cancel();
        // stopSelf() without a start id stops the service even while intents are still queued.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  // // // // // // // // // // // //
  // Playlist ACCESSORS
  // // // // // // // // // // // //

  /**
   * @return Playlist currently loaded locally
   */
  static Playlist getLoadedPlaylist() { return loadedPlaylist; }

  // // // // // // // // // // // //
  // STATUS CHECKING METHODS (static)
  // // // // // // // // // // // //

  /**
   * Checks if Playlist is currently being expanded
   * @param c         context wrapper used to read the status
   * @return true if currently being expanded
   */
  static boolean isExpanding(ContextWrapper c)
  {
    // Read from preferences, so this reflects the last status written by any instance, even one
    // that has stopped.
    return (getStatus(c) == PlaylistStatus.EXPANDING);
  }

  /**
   * Checks if Playlist is currently being loaded or expanded
   * @param c         context wrapper used to read the status
   * @return true if currently being loaded or expanded
   */
  static boolean isLoadingOrExpanding(ContextWrapper c)
  {
    PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Checks if Playlist is currently being saved or expanded
   * @param c         context wrapper used to read the status
   * @return true if currently being saved or expanded
   */
  static boolean isSavingOrExpanding(ContextWrapper c)
  {
    PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  // // // // // // // // // // // //
  // UTILITY FUNCTIONS
  // // // // // // // // // // // //

  /**
   * Updates status locally and in SharedPreferences
   * @param status the new PlaylistStatus
   */
  private void setStatus(PlaylistStatus status)
  {
    // The field is updated first; broadcastError() and the NOT_LOADED broadcast read it.
    this.status = status;
    saveStatusToPrefs("STATUS", status);
  }

  /**
   * Save the playlist onto the device, in its filepath
   * @param p playlist to save
   * @param filename playlist filepath
   */
  private void savePlaylist(Playlist p, String filename)
  {
    if(p == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader field, so a later CANCEL marks the save loader cancelled.
    loader = new Playlist.PlaylistLoader(p);
    if(loader == null) {
      return;
    }
    boolean save = false;
    try {
      loader.save(this, filename);
      save = true;
    }
    catch(IOException e) {
      // Any IOException, including FileNotFoundException, ends as ERROR_SAVING.
      e.printStackTrace();
    }
    if(save) {
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Brodcasts locally that the Playlist was saved
   * @param filename the filepath of the saved Playlist
   */
  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcast;
    broadcast = new Intent();
    broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Saves certain status info in SharedPreferences
   * @param    prefKey     a preference key, like "STATUS"
   * @param    value       a status value, like PlaylistStatus.SAVING
   */
  private void saveStatusToPrefs(String prefKey, PlaylistStatus value)
  {
    SharedPreferences prefs;
    prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager", MODE_PRIVATE);
    if(prefs != null) {
      SharedPreferences.Editor editor;
      editor = prefs.edit();
      if(editor != null) {
        editor.putString(prefKey, value.name());
        // commit() writes before returning, so a receiver of the broadcast that follows reads the
        // new status.
        editor.commit();
      }
    }
  }

  /**
   * Brodcasts locally that an error occureted, with the current status
   * @param filename the playlist filepath
   * @param playlistId the id of the playlist
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast;
    broadcast = new Intent();
    broadcast.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // The status is read when the broadcast is built, so setStatus() must come first.
    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
    // FILENAME and PLAYLIST_ID are left out when null; receivers must allow for either being
    // absent.
    if(filename != null)
      broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    if(playlistId != null)
      broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Matches the action and broadcast names, but not the extra keys.
   */
  public static String getActionPrefix()
  {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a79ae54472.PlaylistManager.";
  }

  /**
   * Lets other code replace or clear the playlist that EXPAND and SAVE use.
   */
  static void setLoadedPlaylist(Playlist p)
  {
    loadedPlaylist = p;
  }
}
