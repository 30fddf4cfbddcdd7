/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are handled at once on the main thread in onStartCommand. Each request
 * moves a PlaylistStatus through setStatus, which keeps it in a volatile field and also commits it
 * to private SharedPreferences, so the static helpers can read it without an instance. Loaded and
 * expanded playlists become the shared static current playlist, are handed to AudioService, and
 * are announced by in-process LocalBroadcastManager intents whose actions start with EVENT_PREFIX.
 * A failed or cancelled request sends one ERROR broadcast carrying the status name.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrifen.mejordemusicafunk.Playlist.PlaylistExpander;
import com.zenrifen.mejordemusicafunk.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PlaylistManager extends IntentService {

  /**
   * Action that onHandleIntent routes to loadPlaylist; createLoadIntent is the only builder of it
   * in this class.
   */
  private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dc334d379f" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + ".PlaylistManager.action.LOAD";

  /**
   * Action that saves the shared current playlist under the FILENAME extra.
   */
  private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_dc334d379f" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + "" +
                                            "" + "" + "" + "" +
                                            "" + "" + ".PlaylistManager.action.SAVE";

  /**
   * Action that expands the current playlist from four string-array resources named by the
   * *_RES_ID extras.
   */
  private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk" +
                                              ".Audioplayer_1596259738_dc334d379f" + "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + ".PlaylistManager.action.EXPAND";

  /**
   * Cancel action; onStartCommand acts on it on the main thread before it is queued, and
   * onHandleIntent then ignores it.
   */
  private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk" +
                                              ".Audioplayer_1596259738_dc334d379f" + "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + "" +
                                              "" + "" + "" + "" +
                                              "" + "" + ".PlaylistManager.action.CANCEL";

  /**
   * Extra key for the playlist file name, used both in incoming intents and in outgoing
   * broadcasts.
   */
  private static final String FILENAME = "com.zenrifen.mejordemusicafunk" +
                                         ".PlaylistManager.extra.FILENAME";

  /**
   * This and the next three keys hold resource ids of the string arrays passed, in this order, to
   * PlaylistExpander.expand: file names, titles, descriptions, track types.
   */
  private static final String FILES_RES_ID = "com.zenrifen.mejordemusicafunk" +
                                             ".PlaylistManager.extra.FILES_RES_ID";

  private static final String TITLES_RES_ID = "com.zenrifen.mejordemusicafunk" +
                                              ".PlaylistManager.extra.TITLES_RES_ID";

  private static final String DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk" +
                                                    ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  private static final String TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk" +
                                                   ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

  /**
   * Boolean extra; when true, a successfully expanded playlist is also saved under FILENAME.
   */
  private static final String SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk" +
                                                     ".PlaylistManager.extra" +
                                                     ".SAVE_AFTER_EXPANDING";

  /**
   * Long extra giving the maximum file age in milliseconds; 0 or less turns the age check off.
   */
  private static final String MAX_AGE_MILLISECS =
      "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * Common prefix of every broadcast action sent here, exposed to receivers by getActionPrefix.
   */
  private static final String EVENT_PREFIX = "com.zenrifen.mejordemusicafunk" +
                                             ".Audioplayer_1596259738_dc334d379f"
                                             + ".PlaylistManager.";

  /**
   * Name of the private SharedPreferences file that holds the last status.
   */
  private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk" +
                                           ".Audioplayer_1596259738_dc334d379f"
                                           + ".PlaylistManager";

  private static final String EVENT_PLAYLIST_SAVED = EVENT_PREFIX + "broadcast.PLAYLIST_SAVED";

  private static final String EVENT_PLAYLIST_LOADED = EVENT_PREFIX + "broadcast.PLAYLIST_LOADED";

  private static final String EVENT_PLAYLIST_NOT_LOADED = EVENT_PREFIX +
                                                          "broadcast.PLAYLIST_NOT_LOADED";

  private static final String EVENT_PLAYLIST_EXPANDED = EVENT_PREFIX + "broadcast" +
                                                        ".PLAYLIST_EXPANDED";

  /**
   * Sent for each failed or cancelled request, with the status name and, when known, the file name
   * or playlist id.
   */
  private static final String EVENT_ERROR = EVENT_PREFIX + "broadcast.ERROR";

  private static final String PLAYLIST_ID = "com.zenrifen.mejordemusicafunk" +
                                            ".PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Broadcast extra carrying status.name(); STATUS below is the preferences key instead.
   */
  private static final String STATUS_NAME = "com.zenrifen.mejordemusicafunk" +
                                            ".PlaylistManager.extra.STATUS";

  private static final String STATUS = "STATUS";

  /**
   * Volatile because onStartCommand on the main thread cancels the loader and expander while the
   * worker thread is using them.
   */
  private volatile PlaylistLoader loader;

  private volatile PlaylistExpander expander;

  /**
   * Last status set; it is also persisted, and broadcasts read it for their STATUS_NAME extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set by a cancel request and checked by the load and expand paths; once true it stays true for
   * this instance.
   */
  private volatile boolean cancelled;

  /**
   * Static so it outlives service instances and is shared with callers of setCurrentPlaylist and
   * getCurrentPlaylist; expand and save read it, and successful load and expand replace it.
   */
  private static Playlist currentPlaylist;

  private LocalBroadcastManager broadcastManager;

  public PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1596259738_dc334d379f" + "" + "" + "" + "" + "" + "" +
          "" + "" + "" + "" + "" + "" +
          "" + "" + "" + "" + "" + "" +
          "" + "" + "" + "" + "" + "_PlaylistManager");
  }

  /**
   * Creates an intent that makes this service load the given playlist file,
   * whatever its age.
   */
  static Intent createLoadIntent(Context context,
                                 String fileName) {
    Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
    intent.putExtra(FILENAME, fileName);
    // Age 0 disables the staleness check in loadPlaylist, so any existing file loads; without this
    // extra onHandleIntent would use 86400000 ms.
    intent.putExtra(MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any broadcast, since every notify and broadcast method sends through this
    // in-process manager.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * If this service is killed, cancel any runners we started.
   */
  @Override
  public void onDestroy() {
    // During a save the loader field holds the saver built by savePlaylist, so it is not cancelled
    // here.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isActive() || loader.isPending())) {
        loader.state = PlaylistLoader.State.CANCELLED;
      }
    }

    // Paused expanders are cancelled as well as running ones.
    if (expander != null && (expander.isRunning() || expander.isPaused())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted first so isLoadingOrExpanding reports true while the file is read.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(FILENAME);
        // The default of 86400000 ms is 24 hours; createLoadIntent overrides it with 0.
        final long maxAgeMillis =
            intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
        if (filename != null && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation wins over the result: a set cancelled flag, a stopped loader, or a
          // cancelled expander left from an earlier expand in this instance gives
          // CANCELLED_LOADING and an ERROR broadcast even if a playlist was built.
          if (cancelled || ((loader != null) && loader.isStopped()) || (
              (expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          // A null playlist means loadPlaylist left STALE, NOT_FOUND, ERROR_LOADING, or LOADING
          // when the loader reported an error without throwing; that status goes out with the
          // NOT_LOADED broadcast.
          if (playlist != null) {
            notifyPlaylistLoaded(filename, playlist);
          } else {
            notifyPlaylistNotLoaded(filename);
          }
          return;
        } else {
          // A null or empty file name is rejected before any loader is made.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        return;
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from whatever load, expand or setCurrentPlaylist stored last.
        final Playlist playlist2 = currentPlaylist;
        String playlistId = null;
        if (playlist2 != null) {
          playlistId = playlist2.id;
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // A missing id defaults to 0, which getStringArray cannot resolve, so callers supply all
        // four.
        final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
        final String filename =
            intent.getStringExtra(FILENAME);
        boolean saveAfterExpanding = false;
        // An empty file name turns saving off; a null one does not, and savePlaylist then reports
        // ERROR_SAVING.
        if (!"".equals(filename)) {
          saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
        }
        Playlist expanded = null;
        // A cancel that arrived before this request ran stops it before any resources are read.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist2.id);
          return;
        } else if (playlist2 != null) {
          final Resources resources = getResources();
          if (resources != null) {
            expander = new PlaylistExpander(playlist2.id, playlist2.name);
            if (expander != null) {
              final String[] fileNames = resources.getStringArray(filesResId);
              final String[] titles = resources.getStringArray(titlesResId);
              final String[] descriptions = resources.getStringArray(descriptionsResId);
              final String[] trackTypes = resources.getStringArray(trackTypesResId);
              // The expanded playlist keeps the source playlist's title, description, author (as
              // source) and version (as trackType).
              expander.title = playlist2.title;
              expander.description = playlist2.description;
              expander.source = playlist2.author;
              expander.trackType = playlist2.version;
              expanded =
                  expander.expand(fileNames, titles, descriptions, trackTypes).build();
            }
          }
        }
        // Checked after expand returns, so a cancel sent during expansion discards the result.
        if (expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        } else if (expanded != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService gets the playlist before receivers are told and before
          // notifyPlaylistExpanded makes it currentPlaylist.
          AudioService.onPlaylistExpanded(expanded);
          notifyPlaylistExpanded(expanded);
          // Saving comes after the EXPANDED broadcast, so receivers may see SAVED or ERROR
          // afterwards.
          if (saveAfterExpanding) {
            savePlaylist(expanded, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
        return;
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename =
            intent.getStringExtra(FILENAME);
        // A null current playlist or a missing name ends in ERROR_SAVING and an ERROR broadcast.
        savePlaylist(currentPlaylist, filename);
        return;
      } else if (ACTION_CANCEL.equals(action)) {
        // Nothing left to do: onStartCommand already cancelled the work and called stopSelf.
        return;
      }
    }
  }

  private void notifyPlaylistNotLoaded(String filename) {
    final Intent broadcast = new Intent();
    broadcast.setAction(EVENT_PLAYLIST_NOT_LOADED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // Receivers learn the reason from the status name, such as STALE or NOT_FOUND.
    broadcast.putExtra(STATUS_NAME, status.name());
    broadcast.putExtra(FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  private void notifyPlaylistExpanded(final Playlist playlist) {
    if (playlist != null) {
      final Intent broadcast = new Intent();
      broadcast.setAction(EVENT_PLAYLIST_EXPANDED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // Stored before the broadcast so receivers calling getCurrentPlaylist see the new playlist.
      currentPlaylist = playlist;
      broadcast.putExtra(PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcast);
    }
  }

  private void notifyPlaylistLoaded(String filename, final Playlist playlist) {
    if (playlist != null) {
      final Intent broadcast = new Intent();
      broadcast.setAction(EVENT_PLAYLIST_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // currentPlaylist and AudioService are updated before the broadcast so receivers already see
      // the new playlist.
      currentPlaylist = playlist;
      AudioService.onPlaylistLoaded(playlist);
      broadcast.putExtra(FILENAME, filename);
      broadcast.putExtra(PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcast);
    }
  }

  private Playlist loadPlaylist(final String filename,
                                long maxAgeMillis) {
    // A new loader per request; it stays in the field so onStartCommand and onDestroy can cancel
    // it.
    loader = new PlaylistLoader();
    Playlist playlist = null;

    if (loader != null) {
      try {
        // Age is measured from before the read, so a slow read does not make the file look older.
        final long startTime = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isStopped() && !loader.hasError()) {
          final long age = startTime - loader.lastModified;
          // Example: maxAgeMillis 86400000 and lastModified 90000000 ms before start gives an age
          // of 90000000, over the limit, so STALE and no playlist; a lastModified after startTime
          // gives a negative age, also STALE. With maxAgeMillis 0 both checks are skipped.
          if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.build(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it is caught first to give
        // NOT_FOUND instead of ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, final String fileName) {
    if (playlist == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // The saving loader replaces the field, which is why onDestroy leaves it alone while status is
    // SAVING.
    loader = new PlaylistLoader(playlist);
    if (loader != null) {
      try {
        loader.save(this, fileName);
        // SAVED is persisted before the broadcast so the stored status is current when receivers
        // react.
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
    }
  }

  private void broadcastSaved(final String fileName) {
    final Intent broadcast = new Intent();
    broadcast.setAction(EVENT_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(FILENAME, fileName);
    broadcastManager.sendBroadcast(broadcast);
  }

  private void broadcastError(final String filename, final String playlistId) {
    final Intent broadcast = new Intent();
    broadcast.setAction(EVENT_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(STATUS_NAME, status.name());
    // Null values are left out, so receivers check whether the extras exist instead of expecting
    // empty strings.
    if (filename != null) {
      broadcast.putExtra(FILENAME, filename);
    }
    if (playlistId != null) {
      broadcast.putExtra(PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcast);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // onStartCommand runs on the main thread before the intent is queued, so cancel takes effect
      // while the worker is still busy with an earlier request.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = PlaylistLoader.State.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stops the service; onDestroy then repeats the cancellation of anything still active.
        stopSelf();
      }
    }
    // The cancel intent is still passed on, so it also reaches onHandleIntent, which returns at
    // once.
    return super.onStartCommand(intent, flags, startId);
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // commit() writes synchronously, so readStatus elsewhere sees the new value as soon as this
    // returns.
    saveStatus(STATUS, status);
  }

  private void saveStatus(final String key, PlaylistStatus status) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(key, status.name());
        edit.commit();
      }
    }
  }

  public static String getActionPrefix() {
    return EVENT_PREFIX;
  }

  /**
   * Works without a service instance by reading the persisted value, giving UNKNOWN if none was
   * saved; valueOf would throw for a string that is not a PlaylistStatus name, but saveStatus only
   * writes names.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These helpers read the persisted status, so they report the last state set by any instance,
   * including one already destroyed.
   */
  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(final ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }
}
