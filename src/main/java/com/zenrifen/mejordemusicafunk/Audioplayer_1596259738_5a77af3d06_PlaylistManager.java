/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts and writes a status value to private shared
 * preferences, so other components can query it statically. A successful load or expand replaces
 * the static currentPlaylist, and expand and save both start from that field, so a load or
 * setCurrentPlaylist must come first. Cancel requests are handled in onStartCommand on the main
 * thread, which sets volatile flags that the worker checks after each long step.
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

public class Audioplayer_1596259738_5a77af3d06_PlaylistManager extends IntentService {
  public static final String PACKAGE_NAME
    = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5a77af3d06";
  public static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.action.";
  public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
  public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
  public static final String BROADCAST_PREFIX = PACKAGE_NAME + ".PlaylistManager.broadcast.";
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String PREFERENCES_NAME = PACKAGE_NAME + ".PlaylistManager";
  private static final String STATUS_KEY = "STATUS";

  /**
   * Static so it outlives the service instance, which IntentService stops once its queue drains.
   * It is set by a successful load or expand and by setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  /**
   * In-memory copy of the last status, read for EXTRA_STATUS by the broadcast senders. It is
   * volatile because onDestroy reads it on the main thread while the worker writes it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set from onStartCommand when a cancel arrives and never cleared in this class, so it stays
   * true for the rest of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Holds the loader for either a load or a save. The main thread cancels it by writing its state
   * field directly.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1596259738_5a77af3d06_PlaylistManager() {
    super(Audioplayer_1596259738_5a77af3d06_PlaylistManager.class.getSimpleName());
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a file saved at any time is
   * accepted.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context,
      Audioplayer_1596259738_5a77af3d06_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(Audioplayer_1596259738_5a77af3d06_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Reads the persisted status, so it works without a running service. With no stored key it
   * returns UNKNOWN, and valueOf throws IllegalArgumentException if the stored string names no
   * constant.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs
      = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
      MODE_PRIVATE);

    if (prefs != null && prefs.contains(STATUS_KEY)) {
      status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Returns the package name plus ".PlaylistManager.", without the "action." part that
   * ACTION_PREFIX adds.
   */
  public static String getActionPrefix() {
    return PACKAGE_NAME + ".PlaylistManager.";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action;
    if (intent != null) {
      action = intent.getAction();
      if (Audioplayer_1596259738_5a77af3d06_PlaylistManager.ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (playlistFile != null) {
          playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A pending or running loader is cancelled here unless the status is SAVING, so a save in
    // progress is left to run.
    if (status != PlaylistStatus.SAVING
      && playlistFile != null
      && (playlistFile.isPending() || playlistFile.isRunning())) {
      playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      Resources resources;
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to 24 hours (86400000 ms) when the extra is absent, while createLoadIntent
        // always sets it to 0.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked before the result, so a cancel wins even when a playlist came
          // back. The expander check also catches a cancel left over from an earlier expand in
          // this instance.
          if (cancelled
            || playlistFile != null && playlistFile.isCancelled()
            || expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendError(filename, null);
            return;
          } else if (playlist != null) {
            sendPlaylistLoaded(playlist, filename);
            return;
          } else {
            // Reached when loadPlaylist returned null, for example after STALE, NOT_FOUND or
            // ERROR_LOADING. A loader that failed without an exception leaves the status at
            // LOADING, and that is what EXTRA_STATUS carries.
            sendPlaylistNotLoaded(filename);
            return;
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Copies the static field once, so the checks and the expansion below all use the same
        // source even if the field changes meanwhile.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null) {
          Playlist expanded = null;
          String expandedId = sourcePlaylist.id;
          // Each missing id defaults to 0, which is not a valid resource id, so getStringArray
          // would throw Resources.NotFoundException. All four extras must be supplied.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test. savePlaylist then rejects it, setting ERROR_SAVING
          // and sending an error with no extras besides the status.
          boolean saveAfterExpanding = !"".equals(filename)
            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, sourcePlaylist.id);
            return;
          } else if (sourcePlaylist != null && ((resources = getResources()) != null)) {
            // Stored in the field before expanding, so a cancel from onStartCommand can reach it.
            // The source metadata is copied onto it, and the result of expand(...).build() becomes
            // the new playlist.
            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
            if (expander != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] types = resources.getStringArray(typesResId);
              expander.description = sourcePlaylist.description;
              expander.author = sourcePlaylist.author;
              expander.imageUrl = sourcePlaylist.imageUrl;
              expander.category = sourcePlaylist.category;
              expanded = expander.expand(files, titles, descriptions, types).build();
            }
          }

          // A cancelled expansion reports CANCELLED_EXPANDING with the source id, even if build
          // returned a playlist.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, expandedId);
            return;
          } else if (expanded != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // sendPlaylistExpanded then replaces currentPlaylist with the expanded list, so a
            // later ACTION_SAVE writes the expanded version.
            AudioService.onPlaylistExpanded(expanded);
            sendPlaylistExpanded(expanded);
            if (saveAfterExpanding) {
              savePlaylist(expanded, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, expandedId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves whatever currentPlaylist holds when this request is dequeued. A null playlist or
        // filename ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the file is
   * fresh. Every other path returns null, leaving whatever status it set.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
    Playlist playlist = null;
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile == null) {
    } else {
      try {
        // Taken before loading, so the time spent reading the file does not count toward the
        // file's age.
        long now = System.currentTimeMillis();
        playlistFile.load(this, filename);
        if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
          // Cancelled or failed: no playlist is returned.
        } else {
          long age = now - playlistFile.savedAt;
          // A max age of 0 or less skips this check, and a savedAt in the future (negative age)
          // counts as stale. Example: maxAge 86400000 with savedAt 90000000 ms ago gives age
          // 90000000, which is over the limit, so the status is STALE.
          if (maxAgeMilliseconds > 0
            && (age < 0 || age > maxAgeMilliseconds)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = playlistFile.getPlaylist(this);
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
    return playlist;
  }

  /**
   * Only a completed save sets SAVED and broadcasts. A null playlist, a null or empty filename, or
   * an IOException from save all fall through to ERROR_SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null
      && filename != null
      && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces playlistFile, so onDestroy sees this loader with status SAVING and leaves it
      // running.
      playlistFile = new Playlist.PlaylistLoader(playlist);
      if (playlistFile == null) {
        return;
      }
      try {
        playlistFile.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendError(filename, null);
  }

  /**
   * Each change is committed synchronously on the calling thread. This persisted value is what
   * getStatus and the static is* checks read.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS_KEY, status);
  }

  private void sendPlaylistLoaded(Playlist playlist, String filename) {
    Intent playlistLoadedIntent = new Intent();
    playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // currentPlaylist is set and AudioService is told before the broadcast, so receivers calling
    // getCurrentPlaylist see the new playlist.
    currentPlaylist = playlist;
    AudioService.onPlaylistLoaded(playlist);
    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
    playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(playlistLoadedIntent);
  }

  private void sendPlaylistExpanded(Playlist playlist) {
    Intent playlistExpandedIntent = new Intent();
    playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    currentPlaylist = playlist;
    playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(playlistExpandedIntent);
  }

  private void sendPlaylistSaved(String filename) {
    Intent playlistSavedIntent = new Intent();
    playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(playlistSavedIntent);
  }

  private void sendPlaylistNotLoaded(String filename) {
    Intent playlistNotLoadedIntent = new Intent();
    playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
  }

  /**
   * Filename and playlist id are added only when non-null, so receivers must treat both extras as
   * optional.
   */
  private void sendError(String filename, String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(errorIntent);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Lets another component supply the playlist that a later expand or save request will use.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    if (status == PlaylistStatus.EXPANDING) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * These checks read the persisted status, so a LOADING or EXPANDING value still reads as busy
   * until the next setStatus call overwrites it.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
}
