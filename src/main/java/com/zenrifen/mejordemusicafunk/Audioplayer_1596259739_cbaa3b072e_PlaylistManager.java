/*
 * Runs playlist jobs on IntentService's single worker thread. LOAD reads a playlist file and keeps
 * it only if it is fresh enough. EXPAND rebuilds the current playlist from four string-array
 * resources named in the intent. SAVE writes the current playlist to a file. Each outcome becomes
 * a status that is held in a volatile field and committed to private SharedPreferences, so the
 * static isX helpers can read it from any component, and each is announced by a
 * LocalBroadcastManager intent. A loaded or expanded playlist becomes the static current playlist
 * and is handed to AudioService, while CANCEL is caught in onStartCommand on the main thread.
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

public class Audioplayer_1596259739_cbaa3b072e_PlaylistManager extends IntentService {
  /**
   * Maximum playlist age in milliseconds for LOAD; a value of zero or less accepts a playlist of
   * any age, and an absent extra means one day.
   */
  static final String EXTRA_MAX_AGE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast copy
   * its name, so the status must be set before those are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written by onStartCommand on the main thread and read on the worker thread in onHandleIntent,
   * hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * The loader and expander of the current job are kept in fields so that CANCEL in onStartCommand
   * and onDestroy, both on the main thread, can flag them while onHandleIntent is still using
   * them.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager; //Broadcast Manager

  /**
   * Static so it outlives each service instance; LOAD and EXPAND replace it, SAVE and EXPAND read
   * it, and other classes reach it through the static getter and setter.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1596259739_cbaa3b072e_PlaylistManager() {
    super("Audioplayer_1596259739_cbaa3b072e_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.LOAD", null, context, Audioplayer_1596259739_cbaa3b072e_PlaylistManager.class);
    intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    // A max age of zero turns off the freshness check in loadPlaylist, so a playlist loaded
    // through this intent is accepted however old it is.
    intent.putExtra(EXTRA_MAX_AGE, 0L);
    return intent;
  }

  /**
   * Returns the playlist only when loading finished without cancellation or failure and within
   * maxAge; on every other path it returns null and leaves the reason in status: STALE, NOT_FOUND,
   * ERROR_LOADING, or still LOADING when the loader was cancelled or failed without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist pl = null;

    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      PlaylistStatus newStatusCode;

      try {
        // The time is taken before loading, so a slow load does not add to the measured age.
        long now = System.currentTimeMillis();

        //Load playlist from playlist file
        loader.load(this, filename);

        if (!loader.isCancelled() && !loader.hasFailed()) { //If we successfully loaded the playlist...
          //Check whether the playlist is fresh or stale
          long age = now - loader.savedAt; //millisecs

          // Example: maxAge 86400000 with savedAt one hour ago gives age 3600000, which is FRESH;
          // savedAt two days ago, or in the future so that age is negative, gives STALE; maxAge 0
          // skips the check.
          if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
            //OK, either the playlist is younger than the max age, or we don't care
            pl = loader.getPlaylist(this);

            newStatusCode = PlaylistStatus.FRESH;
            setStatus(newStatusCode);
          } else {
            newStatusCode = PlaylistStatus.STALE;
            setStatus(newStatusCode);
          }
        }
      } catch (FileNotFoundException fnfe) {
        // A missing file is told apart from other read errors, so listeners see NOT_FOUND instead
        // of ERROR_LOADING.
        newStatusCode = PlaylistStatus.NOT_FOUND;
        setStatus(newStatusCode);
      } catch (IOException e) {
        newStatusCode = PlaylistStatus.ERROR_LOADING;
        e.printStackTrace();
        setStatus(newStatusCode);
      }
    }

    return pl;
  }


  /**
   * Reads the same preferences file and key that setStatus writes and returns UNKNOWN when nothing
   * is stored yet; because it reads storage rather than the service, callers need no reference to
   * a running instance.
   */
  static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences sp = ctxWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager", ctxWrapper.MODE_PRIVATE);

    if (sp != null) {
      if (sp.contains("STATUS")) {
        String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        // The stored string is an enum name written by saveStatus, so valueOf maps it back to the
        // constant.
        status = PlaylistStatus.valueOf(statusName);
      }
    }

    return status;
  }

  /**
   * Every action and broadcast name used here starts with this string, followed by action. or
   * broadcast. and the name.
   */
  public static String getActionPrefix() {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * On success, sets SAVING, then SAVED, and sends a PLAYLIST_SAVED broadcast. A null playlist, a
   * null or empty filename, or an IOException from the save each leave error true and end in
   * ERROR_SAVING, with an error broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean error = true;

    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);

      loader = new Playlist.PlaylistLoader(playlist);

      if (loader == null) {
        return;
      }

      try {
        loader.save(this, filename);
        error = false;
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (error) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // commit writes synchronously, so the new status is stored before any broadcast that follows,
    // and readStatus in a receiver sees it.
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent i = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    i.addCategory(Intent.CATEGORY_DEFAULT);

    i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

    broadcastManager.sendBroadcast(i);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences sp = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager", MODE_PRIVATE);

    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit(); //Get editor
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends the ERROR broadcast with the current status name; filename and playlist id are added
   * only when non-null, so receivers must treat both extras as optional.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent i = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.broadcast.ERROR");
    i.addCategory(Intent.CATEGORY_DEFAULT);

    i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());

    if (filename != null)
      i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

    if (playlistId != null)
      i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);

    broadcastManager.sendBroadcast(i);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Test whether the playlist manager is currently expanding items
   *
   * @param ctxWrapper ContextWrapper
   * @return True if expanding otherwise false
   */
  static boolean isExpanding(ContextWrapper ctxWrapper) {
    // Like the two checks below, this answers from the stored status, so it reports the last
    // status written even when no service instance is running.
    return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Test whether the playlist manager is currently loading or expanding a playlist
   *
   * @param ctxWrapper ContextWrapper
   * @return True if loading or expanding otherwise false
   */
  static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
    PlaylistStatus status = readStatus(ctxWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Test whether the playlist manager is currently saving or expanding a playlist
   *
   * @param ctxWrapper ContextWrapper
   * @return True if saving or expanding otherwise false
   */
  static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
    PlaylistStatus status = readStatus(ctxWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper uses this manager, so it must be set here before onHandleIntent runs.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader used for saving is left to finish so the file write is not cut short, while a
    // pending or running load is flagged cancelled and a pending or running expander is cancelled.
    if (status != PlaylistStatus.SAVING
      && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time in arrival order, so a LOAD, EXPAND and SAVE
   * sent together execute in sequence and pass the static current playlist between them.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.LOAD".equals(action)) {
        // LOADING is stored before any check, so isLoadingOrExpanding is true for the whole load.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

        //Max age of the playlist in millisecs, one day unless given
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          // After loading, a cancel flag on the service, the loader or a leftover expander turns
          // the result into CANCELLED_LOADING even if a playlist was returned.
          Playlist newPlaylist = loadPlaylist(filename, maxAge);

          //If cancelled whilst loading, then broadcast an error and finish
          if (cancelled || (loader != null && loader.isCancelled())
            || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (newPlaylist != null) {
            //Broadcast the fact that we have a new playlist
            if (newPlaylist != null) {
              Intent i = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.broadcast.PLAYLIST_LOADED");
              i.addCategory(Intent.CATEGORY_DEFAULT);

              //Set the Playlist that was set up.
              currentPlaylist = newPlaylist;
              // The playlist is made current and passed to AudioService before the PLAYLIST_LOADED
              // broadcast, so a receiver that calls getCurrentPlaylist sees the new one.
              AudioService.onPlaylistLoaded(newPlaylist);

              i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

              i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);

              broadcastManager.sendBroadcast(i);
            }

            //Return
            return;
          } else {
            //Broadcast the fact that we failed to find a new playlist
            Intent i = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // Sent when loadPlaylist returned null; the STATUS extra carries the reason it left in
            // status, such as STALE or NOT_FOUND.
            i.addCategory(Intent.CATEGORY_DEFAULT);

            //Indicate the status
            i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());

            //Indicate the filename of the playlist
            i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

            broadcastManager.sendBroadcast(i);
          }
        }
      } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // EXPAND works on the current playlist, so it needs an earlier LOAD or setCurrentPlaylist;
        // without one it ends at once in ERROR_EXPANDING.
        Playlist playlist = currentPlaylist;
        Playlist newPlaylist = null;
        String playlistId = null;

        if (playlist != null) {
          playlistId = playlist.id;
        } else {
          //Broadcast the fact that there is no playlist to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);

          return;
        }

        // Each of the four extras must name a string-array resource; the expander receives the
        // four arrays in this order: files, titles, descriptions, track types.
        int filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // A null filename passes this test when saving is requested; savePlaylist then rejects it
        // and reports ERROR_SAVING.
        boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

        //If cancelled, then broadcast an error
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        } else if (playlist != null) {
          Resources res = getResources();
          String[] files = null;
          String[] titles = null;
          String[] descriptions = null;
          String[] trackTypes = null;

          if (res != null) {
            // The expander starts from the current playlist's id and title and is given its
            // description, author, category and image URL before expanding.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

            if (expander != null) {
              files = res.getStringArray(filesResId);
              titles = res.getStringArray(titlesResId);
              descriptions = res.getStringArray(descriptionsResId);
              trackTypes = res.getStringArray(trackTypesResId);

              expander.description = playlist.description;
              expander.author = playlist.author;
              expander.category = playlist.category;
              expander.imageUrl = playlist.imageUrl;

              //Expand the playlist and rebuild it
              newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // Cancellation is checked after expand returns, so a CANCEL during expansion discards the
        // built playlist and leaves the current one as it was.
        if (expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          newPlaylist = null;
        } else if (newPlaylist != null) {
          // The status, AudioService and current playlist are all updated before the optional
          // save, so savePlaylist writes the expanded playlist, and its SAVING and SAVED statuses
          // replace EXPANDED.
          setStatus(PlaylistStatus.EXPANDED);

          AudioService.onPlaylistExpanded(newPlaylist);

          //Broadcast the fact that we have a new playlist
          if (newPlaylist != null) {
            Intent i = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            i.addCategory(Intent.CATEGORY_DEFAULT);

            //Set the Playlist that was set up.
            currentPlaylist = newPlaylist;

            i.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);

            broadcastManager.sendBroadcast(i);
          }

          //If saving was requested, then we need to do it now
          if (savePlaylist) {
            savePlaylist(newPlaylist, filename);
          }

        } else {
          //Broadcast the fact that we failed to expand the playlist
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.SAVE".equals(action)) {
        // SAVE writes whatever playlist is current when this intent reaches the worker thread, for
        // example one just produced by an earlier queued EXPAND.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME"));
      } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.CANCEL".equals(action)) {
        //Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * @param flags   Additional data about this start request. Currently either
   *                0, START_FLAG_REDELIVERY, or START_FLAG_RETRY.
   * @param startId A unique integer representing this specific request to
   *                start.  Use with stopSelfResult(int).
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      // CANCEL is caught here on the main thread because onHandleIntent would only see it after
      // the running job finished. It flags the service, loader and expander, then stops the
      // service, which leads to onDestroy's checks.
      if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_cbaa3b072e.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;

        //Cancel the loader if one is operating
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        //Cancel the expander if one is operating
        if (expander != null) {
          expander.cancel();
        }

        //Stop
        stopSelf();
      }
    }
    // Every intent, CANCEL included, is still passed to IntentService to be queued; the CANCEL
    // branch in onHandleIntent does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
