/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process LocalBroadcastManager broadcasts. Progress is kept
 * both in the volatile status field and in a private SharedPreferences file, so the static
 * getStatus and is* helpers can read the last status from any context. The static currentPlaylist
 * is the shared hand-off: a successful load or expand replaces it and notifies AudioService, while
 * EXPAND and SAVE read it, so they need a prior load or setCurrentPlaylist. ACTION_CANCEL is
 * handled in onStartCommand on the main thread so it can stop a loader or expander that the worker
 * is running.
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

public class Audioplayer_1596259738_d67b951f62_PlaylistManager extends IntentService {
  /**
   * Every command and broadcast action starts with this prefix, because ACTION_BROADCAST_BASE is
   * built from it; extras use the separate EXTRA_BASE.
   */
  private static final String ACTION_BASE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_d67b951f62.PlaylistManager.";
  private static final String ACTION_BROADCAST_BASE = ACTION_BASE + "broadcast.";
  private static final String EXTRA_BASE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
  /**
   * Names the private SharedPreferences file that holds the last status under the key STATUS.
   */
  private static final String STATUS_BASE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_d67b951f62.PlaylistManager";
  public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
  public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
  public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
  public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_BASE + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_BASE + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = ACTION_BROADCAST_BASE + "ERROR";
  public static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
  public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
  static final String STATUS = "STATUS";
  /**
   * Static so the loaded or expanded playlist outlives this service instance; the worker thread
   * writes it in the broadcast helpers and the static accessors read it.
   */
  private static Playlist currentPlaylist;
  /**
   * In-memory copy of the status last set by setStatus; the broadcast extras and onDestroy read
   * this field, not the stored preference.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Set on the main thread by ACTION_CANCEL and read on the worker thread, and volatile makes the
   * write visible there. Nothing in this class clears it, so once it is set, every later LOAD, and
   * every EXPAND with a current playlist, handled by this instance reports cancellation.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Lets callers match this service's actions, including its broadcasts, by prefix.
   */
  public static String getActionPrefix() {
    return ACTION_BASE;
  }
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  /**
   * Reads the persisted value, so the answer reflects the last setStatus even after the service
   * has stopped, and it is UNKNOWN when nothing is stored. The stored string must be a
   * PlaylistStatus name, which saveStatus writes using name().
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(STATUS_BASE, MODE_PRIVATE);
    if (preferences != null && preferences.contains(STATUS)) {
      status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  /**
   * A maximum age of 0 makes loadPlaylist accept a saved playlist of any age, replacing the
   * one-day default that applies when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_d67b951f62_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  public Audioplayer_1596259738_d67b951f62_PlaylistManager() {
    super("Audioplayer_1596259738_d67b951f62_PlaylistManager");
  }
  /**
   * Updates the field first and then persists it synchronously with commit, so a broadcast sent
   * right afterwards carries the same status that the static getters read.
   */
  private void setStatus(PlaylistStatus playlistStatus) {
    status = playlistStatus;
    saveStatus(STATUS, status);
  }
  private void saveStatus(String key, PlaylistStatus value) {
    SharedPreferences preferences = getSharedPreferences(STATUS_BASE, MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  /**
   * A save in progress is left running so the file write can finish. Only a loader that is not
   * saving, and any pending or running expander, are cancelled.
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
      playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (playlistLoader != null) {
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the maximum age is one day: 1000*60*60*24 = 86400000 ms.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation wins over a result: even a loaded playlist is dropped and reported as
          // CANCELLED_LOADING, and currentPlaylist is left unchanged.
          if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            if (playlist != null) {
              broadcastPlaylistLoaded(filename, playlist);
            }
          }
          else {
            // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
            // still LOADING when the loader reported failure.
            broadcastPlaylistNotLoaded(filename);
          }
        }
        else {
          // A null or empty filename reports ERROR_LOADING; when it is null, no filename extra is
          // attached.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Snapshot of the shared playlist; its id is also kept in originalPlaylistId for the error
        // broadcasts below.
        Playlist originalPlaylist = currentPlaylist;
        Playlist expandedPlaylist = null;
        String originalPlaylistId = null;
        if (originalPlaylist != null) {
          originalPlaylistId = originalPlaylist.id;
          // Each resource id defaults to 0 when its extra is missing.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs the extra set to true and a filename other than "". A null filename
          // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, originalPlaylist.id);
            return;
          }
          else if (originalPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
              if (playlistExpander != null) {
                String[] paths = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // The expanded playlist keeps the properties of the original one
                playlistExpander.description = originalPlaylist.description;
                playlistExpander.imageUrl = originalPlaylist.imageUrl;
                playlistExpander.author = originalPlaylist.author;
                playlistExpander.category = originalPlaylist.category;
                expandedPlaylist = playlistExpander.expand(paths, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Expander cancellation is checked before the result, so a cancel during expand reports
          // CANCELLED_EXPANDING even if build returned a playlist.
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, originalPlaylistId);
          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist. The broadcast below then replaces
            // currentPlaylist with the expanded one.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              broadcastPlaylistExpanded(expandedPlaylist);
            }
            // The save runs after the expanded broadcast in the same worker call, so the status
            // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, originalPlaylistId);
          }
        }
        else {
          // With no current playlist there is nothing to expand, so ERROR_EXPANDING is reported
          // with no playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, originalPlaylistId);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // SAVE always writes the shared currentPlaylist, whichever way it was last loaded,
        // expanded or set.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  /**
   * Returns the playlist only when the loader neither failed nor was cancelled and the saved copy
   * is young enough; otherwise it returns null and the status records why. Example: a maxAge of
   * 86400000 with savedAt one hour ago gives an age of 3600000, so the status is FRESH; a savedAt
   * later than now gives a negative age, so the status is STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try {
        // now is taken before load, so the time spent reading the file does not count toward the
        // age.
        long now = System.currentTimeMillis();
        playlistLoader.load(this, filename);
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          // A non-positive maximum age accepts a saved playlist of any age
          long ageMillisecs = now -playlistLoader.savedAt;
          if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
            playlist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return (playlist);
  }
  /**
   * Success returns early after SAVED, while invalid input or an IOException falls through to
   * ERROR_SAVING and an error broadcast. Because the loader is stored in playlistLoader while the
   * status is SAVING, onDestroy will not cancel it.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null) {
        return;
      }
      try {
        playlistLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  /**
   * currentPlaylist and AudioService are updated before the send, so receivers calling
   * getCurrentPlaylist see the new playlist.
   */
  private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    currentPlaylist = playlist;
    AudioService.onPlaylistLoaded(playlist);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(intent);
  }
  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }
  /**
   * Replaces the shared playlist before the send, so receivers reading getCurrentPlaylist get the
   * expanded one.
   */
  private void broadcastPlaylistExpanded(Playlist playlist) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    currentPlaylist = playlist;
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(intent);
  }
  /**
   * Carries the status set just before the call; filename and playlist id are attached only when
   * non-null, so receivers must allow for either to be missing.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
}
