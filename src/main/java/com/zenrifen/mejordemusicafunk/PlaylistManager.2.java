/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome with a local broadcast. onHandleIntent picks the work by the intent action:
 * loading goes through loadPlaylist, expanding builds a new playlist from four string-array
 * resources with Playlist.PlaylistExpander, and saving goes through savePlaylist. The static
 * currentPlaylist is the source for expand and save, and it is replaced after a successful load or
 * expand. Each step writes a PlaylistStatus to shared preferences, where the static read helpers
 * can query it from any ContextWrapper. A cancel request is caught in onStartCommand, which marks
 * the running loader or expander as cancelled and stops the service.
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

public class PlaylistManager extends IntentService {

  /**
   * Common prefix for action and broadcast names; with its trailing dot stripped it also names the
   * preferences file.
   */
  public static String prefix() {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_4548468da1." + "PlaylistManager.";
  };

  private static final String RES_ID = "_RES_ID";
  private static final String ACTION_LOAD = prefix() + "action.LOAD";
  private static final String ACTION_SAVE = prefix() + "action.SAVE";
  private static final String ACTION_EXPAND = prefix() + "action.EXPAND";
  private static final String ACTION_CANCEL = prefix() + "action.CANCEL";

  /**
   * Extra keys use a fixed prefix of their own, without prefix(), so they differ from the action
   * names.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
  private static final String SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Every broadcast name starts with prefix() + "broadcast.". For example, BROADCAST_ERROR is that
   * prefix plus "ERROR".
   */
  private static final String BROADCAST_LOAD = prefix() + "broadcast.";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_LOAD + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_LOAD + "PLAYLIST_NOT_LOADED";
  private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_LOAD + "PLAYLIST_EXPANDED";
  private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES" + RES_ID;
  private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES" + RES_ID;
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS" + RES_ID;
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES" + RES_ID;
  private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
  /**
   * STATUS is the shared-preferences key, while EXTRA_STATUS is the key used inside broadcasts.
   */
  private static final String STATUS = "STATUS";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_LOAD + "PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = BROADCAST_LOAD + "ERROR";

  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. It is the max age used only when a load intent
   * has no max-age extra.
   */
  private static final long LONG_EXPIRY = 1000L * 60 * 60 * 24;

  /**
   * Static, so it outlives stopSelf and each service instance for as long as the process runs.
   */
  private static Playlist currentPlaylist;

  private LocalBroadcastManager localBroadcastManager;

  /**
   * Volatile because these fields are written on the worker thread and read in onStartCommand and
   * onDestroy on the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Reads the persisted status rather than an instance field, so it works when no service instance
   * exists.
   */
  static boolean isLoadingOrExpanding(ContextWrapper audioplayer) {
    PlaylistStatus current = readStatus(audioplayer);
    return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper audioplayer) {
    return readStatus(audioplayer) == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper audioplayer) {
    PlaylistStatus current = readStatus(audioplayer);
    return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 makes loadPlaylist accept the file however old it is.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public PlaylistManager() {
    super("Audioplayer_1596259738_4548468da1_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Cancel is handled here because onHandleIntent takes one intent at a time: a cancel queued
    // behind a running load would be seen only after that load had finished.
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf(); // Destroy this service and lose the cancelled flag etc.
      }
    }
    // The cancel intent is still queued by super; when it reaches onHandleIntent it falls into the
    // ignored branch.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {

      // LOADING is written before the filename is checked, so readers see it even for a request
      // that fails at once.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LONG_EXPIRY);

      // A null or empty filename ends the request with ERROR_LOADING; broadcastError leaves out a
      // null filename but includes an empty one.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
      // Cancellation is checked only after loadPlaylist returns; a playlist loaded by then is
      // dropped.
      if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        // Internal state has changed, so broadcast a cancelled message and terminate.
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;

      } else if (newPlaylist == null) {
        // Status here is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist. If the loader
        // reported failure without throwing, it stays LOADING.
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_STATUS, status.name());
        response.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(response);
        return;
      }
      if (newPlaylist != null) {

        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_LOADED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is replaced before AudioService is told and before the broadcast, which
        // carries only the id; receivers reach the playlist through getCurrentPlaylist. Status
        // stays FRESH from loadPlaylist.
        currentPlaylist = newPlaylist;
        AudioService.onPlaylistLoaded(newPlaylist);

        response.putExtra(EXTRA_FILENAME, filename);
        response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
        localBroadcastManager.sendBroadcast(response);
      }

    } else if (ACTION_EXPAND.equals(action)) {

      setStatus(PlaylistStatus.EXPANDING);
      Playlist source = currentPlaylist;

      String playlistId = null;
      Playlist newPlaylist = null;
      int filesResId = 0;
      int titlesResId = 0;
      int descriptionsResId = 0;
      int trackTypesResId = 0;
      boolean saveAfterExpanding = false;
      String filename = null;

      // Expansion needs a loaded playlist; without one the request fails at the else branch below.
      if (source != null) {
        playlistId = source.id;

        filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

        filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving needs a non-empty filename and the flag. A null filename passes this test, and
        // savePlaylist then ends in ERROR_SAVING.
        saveAfterExpanding = !"".equals(filename)
            && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

        // Perform the expansion.
        if (cancelled) {
          // No expansion happens; the request ends here.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          // The error broadcast carries the source id so receivers can tell which playlist was
          // affected.
          broadcastError(null, source.id);
          return;
        } else if (source != null) {

          Resources resources = getResources();
          if (resources != null) {
            // The new expander is stored in the field so onStartCommand or onDestroy can cancel it
            // mid-expansion. It starts from the source's id and version and copies its title,
            // author, description and artwork.
            expander = new Playlist.PlaylistExpander(source.id, source.version);
            if (expander != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              expander.title = source.title;
              expander.author = source.author;
              expander.description = source.description;
              expander.artwork = source.artwork;
              // The four arrays are passed to expand, and build yields the new playlist.
              newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
      } else {
        // No current playlist: ERROR_EXPANDING with neither filename nor id in the broadcast.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      // A cancel that arrived during expand discards its result.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }

      if (newPlaylist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is given the expanded playlist, before currentPlaylist is replaced.
        AudioService.onPlaylistExpanded(newPlaylist);

        // Broadcast the new playlist.
        if (newPlaylist != null) {

          Intent response = new Intent();
          response.setAction(BROADCAST_PLAYLIST_EXPANDED);
          response.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = newPlaylist;
          response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
          localBroadcastManager.sendBroadcast(response);
        }

        if (saveAfterExpanding) {
          // Saving after the expansion moves status from EXPANDED to SAVING and then SAVED or
          // ERROR_SAVING, and sends a second broadcast.
          savePlaylist(newPlaylist, filename);
        }

      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
    } else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      Playlist source = currentPlaylist;
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A null currentPlaylist or a missing or empty filename makes savePlaylist report
      // ERROR_SAVING.
      savePlaylist(source, filename);
    } else {
      // Cancelling is handled in onStartCommand; anything else is ignored.
    }
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the data is not
   * stale. It sets FRESH, STALE, NOT_FOUND or ERROR_LOADING; after a failure or cancel without an
   * exception it leaves the status unchanged.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist newPlaylist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        long loadStart = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Age is measured from when this load started. Example: timestamp 5000, start 6000, max
          // age 500 gives age 1000 > 500, so STALE. A timestamp later than the start gives a
          // negative age, which also counts as stale.
          long age = loadStart - loader.timestamp;
          // A max age of zero or less means the playlist never goes stale.
          if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            newPlaylist = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return newPlaylist;
  }

  /**
   * Writes source through a PlaylistLoader. A null source, a null or empty filename, or an
   * IOException all end in ERROR_SAVING and an error broadcast with the filename.
   */
  private void savePlaylist(Playlist source, String filename) {
    if (source != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field. onDestroy leaves this loader alone while status is SAVING.
      loader = new Playlist.PlaylistLoader(source);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Write the status to persisted shared preferences.
   *
   * @param status the new status
   */
  private void setStatus(PlaylistStatus status) {
    // The field feeds broadcast extras; the preference feeds readStatus.
    this.status = status;
    writeStatus(STATUS, status);
  }

  static PlaylistStatus readStatus(ContextWrapper audioplayer) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // replaceAll("\\.$", "") strips only the final dot: "...PlaylistManager." becomes
    // "...PlaylistManager". It must match the name writeStatus uses.
    final SharedPreferences prefs = audioplayer.getSharedPreferences(prefix().replaceAll("\\.$", ""),
        Context.MODE_PRIVATE);
    // Returns UNKNOWN until some status has been written.
    if (prefs != null && prefs.contains(STATUS)) {
      result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  private void writeStatus(String key, PlaylistStatus status2) {
    final SharedPreferences prefs = getSharedPreferences(prefix().replaceAll("\\.$", ""),
        Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status2.name());
        // commit writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }

  @Override
  public void onDestroy() {
    // A loader is marked cancelled on destroy only if it is running or pending and no save is in
    // progress.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isRunning() || loader.isPending()) {
        loader.state = Playlist.PlaylistLoader.State.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  private void broadcastSaved(String filename) {
    Intent response = new Intent();
    response.setAction(BROADCAST_PLAYLIST_SAVED);
    response.addCategory(Intent.CATEGORY_DEFAULT);
    response.putExtra(EXTRA_FILENAME, filename);
    localBroadcastManager.sendBroadcast(response);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent response;
    response = new Intent();
    response.setAction(BROADCAST_ERROR);
    response.addCategory(Intent.CATEGORY_DEFAULT);
    // The in-memory status tells receivers why the request ended. Filename and playlist id are
    // added only when they are non-null.
    response.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) {
      response.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    localBroadcastManager.sendBroadcast(response);
  }

}
