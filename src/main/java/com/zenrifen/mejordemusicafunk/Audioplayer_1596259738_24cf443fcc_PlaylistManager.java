/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the loaded or expanded playlist in a static field that other code reads through
 * getCurrentPlaylist. Each step records its PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can query progress through the static getStatus helpers
 * without binding to the service. Outcomes go out as local broadcasts carrying the filename,
 * playlist id or status name. A CANCEL intent is caught in onStartCommand on the main thread,
 * flags the running loader or expander, and stops the service; the worker checks those flags after
 * each step.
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

public class Audioplayer_1596259738_24cf443fcc_PlaylistManager extends IntentService {

  /**
   * Mirrors the last value passed to setStatus; the worker thread writes it while onDestroy reads
   * it on the main thread, hence volatile.
   */
  private volatile PlaylistStatus status;
  /**
   * Holds whichever loader ran last, for a load or a save; onStartCommand and onDestroy reach it
   * from the main thread to mark it cancelled.
   */
  private volatile Playlist.PlaylistLoader fileLoader;
  /**
   * Set only by EXPAND, and cancelled from the main thread by onStartCommand or onDestroy.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never reset, so it stays true for the rest of this service
   * instance.
   */
  private volatile boolean cancelled;

  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so it outlives the service instance; replaced after a successful load or expand, and
   * used as the input to EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;

  /**
   * The string names the worker thread; status starts as UNKNOWN in memory only, and the stored
   * status is not touched until setStatus runs.
   */
  public Audioplayer_1596259738_24cf443fcc_PlaylistManager() {
    super("Audioplayer_1596259738_24cf443fcc_PlaylistManager");

    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Builds an explicit LOAD intent. A max age of 0 turns off the staleness check in loadPlaylist,
   * so a file of any age is accepted; without this extra onHandleIntent falls back to one day
   * (86400000 ms).
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.LOAD", null,
        context, Audioplayer_1596259738_24cf443fcc_PlaylistManager.class);
    intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Reads the value written by saveStatus, so it reflects the last setStatus call even from
   * another component or after the service is gone; yields UNKNOWN when nothing was stored yet.
   * saveStatus writes only name() values, which valueOf accepts.
   */
  static PlaylistStatus getStatus(ContextWrapper cWraper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = cWraper.getSharedPreferences(
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager",
        Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      if (sharedPreferences.contains("STATUS")) {
        status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
            PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  static boolean isExpanding(ContextWrapper cWrapper) {
    return (getStatus(cWrapper) == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING counts as loading here and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper cWrapper) {
    PlaylistStatus status = getStatus(cWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper cWrapper) {
    PlaylistStatus status = getStatus(cWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  static void setCurrentPlaylist(final Playlist currentPlaylist) {
    Audioplayer_1596259738_24cf443fcc_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * Prefix shared by the LOAD, EXPAND, SAVE and CANCEL actions and by the broadcast actions.
   */
  public static String getActionPrefix() {
    return "com.zenrifen.mejordemusicafunk"
        + ".Audioplayer_1596259738_24cf443fcc.PlaylistManager.";
  }

  /**
   * Returns null when the read is cancelled, fails, finds the file stale or missing, or throws.
   * On a cancel or a reported failure the status is left as the caller set it.
   */
  private Playlist loadPlaylist(String filename, final long maxAge) {
    Playlist playlist = null;
    fileLoader = new Playlist.PlaylistLoader();
    if (fileLoader != null) {
      try {
        // now is sampled before the read, so age is measured from when loading began.
        long now = System.currentTimeMillis();

        fileLoader.load(this, filename);
        if (fileLoader.isCancelled()) {
          // loading was cancelled
        } else {
          if (fileLoader.hasFailed()) {
            // loading encountered an error
          } else {
            long age = now - fileLoader.savedAt;
            // A maxAge of 0 or below disables the check. Example: maxAge 86400000 and savedAt
            // 90000000 ms before now gives age 90000000 > maxAge, so STALE and null; a savedAt
            // later than now gives a negative age and is also STALE.
            if (maxAge > 0L && (age < 0L || age > maxAge)) {
              setStatus(PlaylistStatus.STALE);
            } else {
              // Only this branch yields a playlist; every other path returns null, and on a
              // failure the loader reports itself the status stays LOADING.
              playlist = fileLoader.getPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
            }
          }
        }
      } catch (final FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it has to be caught first to get
        // NOT_FOUND instead of ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before any intent is handled, so every broadcast in onHandleIntent finds this
    // set.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While saving, the loader is the one writing the file and is left unflagged; a pending or
    // running expander is cancelled regardless of status.
    if (status != PlaylistStatus.SAVING) {
      if (fileLoader != null) {
        if (fileLoader.isPending() || fileLoader.isRunning()) {
          fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.LOAD"
          .equals(action)) {
        // LOADING is stored first so isLoading reports true for the whole read.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent
            .getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        final long maxAge = intent.getLongExtra(
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        // A missing or empty filename skips the read; the error broadcast then carries neither
        // filename nor id.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, (String) null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Checked after the load, because a CANCEL can arrive on the main thread while
          // load runs. cancelled is never cleared, so once it is set every later LOAD in
          // this instance ends here.
          if (cancelled || (fileLoader != null && fileLoader.isCancelled())
              || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, (String) null);
          } else {
            if (playlist != null) {
              if (playlist != null) {
                Intent msg = new Intent();
                msg.setAction(
                    "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                msg.addCategory(Intent.CATEGORY_DEFAULT);

                // The static playlist is replaced and AudioService notified before the broadcast
                // is sent, so receivers find the new playlist through getCurrentPlaylist.
                currentPlaylist = playlist;
                AudioService.onPlaylistLoaded(playlist);

                msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME",
                    filename);
                msg.putExtra(
                    "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID",
                    playlist.id);

                broadcastManager.sendBroadcast(msg);
              }
            } else {
              Intent msg = new Intent();
              msg.setAction(
                  "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              msg.addCategory(Intent.CATEGORY_DEFAULT);

              // status is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still
              // LOADING after a failure the loader reported.
              msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS",
                  status.name());
              msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME",
                  filename);
              broadcastManager.sendBroadcast(msg);
            }
          }
        }
      } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.EXPAND"
          .equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on the static current playlist, so a LOAD must have succeeded earlier; with
        // none it ends as ERROR_EXPANDING with no id.
        Playlist toBeExpanded = currentPlaylist;
        if (toBeExpanded != null) {
          String playlistId = (toBeExpanded != null) ? toBeExpanded.id : null;
          // The four extras are ids of string-array resources, handed to expand in this order;
          // each defaults to 0 when absent.
          int filesResId = intent.getIntExtra(
              "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra(
              "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descrResId = intent.getIntExtra(
              "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra(
              "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          String filename = intent
              .getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
          // A null filename passes this test because "".equals(null) is false, and savePlaylist
          // then reports ERROR_SAVING; only an empty string turns saving off here.
          boolean saveAfterExpanding = (!"".equals(filename)
              && intent.getBooleanExtra(
                  "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                  false));

          Playlist expandedPlaylist = null;
          // A CANCEL received before this point ends the request without building anything.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, (toBeExpanded != null ? toBeExpanded.id : null));
            return;
          } else {
            if (toBeExpanded != null) {
              final Resources res = getResources();
              if (res != null) {
                expander = new Playlist.PlaylistExpander(toBeExpanded.id, toBeExpanded.title);
                if (expander != null) {
                  final String[] tracks = res.getStringArray(filesResId);
                  final String[] titles = res.getStringArray(titlesResId);
                  final String[] descriptions = res.getStringArray(descrResId);
                  final String[] trackTypes = res.getStringArray(trackTypesResId);
                  final Playlist.PlaylistExpander expander = this.expander;
                  // The expander copies the original description, image, author and cache setting,
                  // so only the track lists come from the resources.
                  expander.description = toBeExpanded.description;
                  expander.imageUrl = toBeExpanded.imageUrl;
                  expander.author = toBeExpanded.author;
                  expander.metadataCacheEnabled = toBeExpanded.metadataCacheEnabled;
                  expandedPlaylist = expander.expand(tracks, titles, descriptions, trackTypes).build();
                }
              }
            }
          }

          // expander.cancel() can come from onStartCommand during expand or build. A cancelled
          // expansion discards its result.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistId);
          } else {
            if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);

              // AudioService is notified and currentPlaylist replaced before PLAYLIST_EXPANDED is
              // sent and before any save.
              AudioService.onPlaylistExpanded(expandedPlaylist);

              if (expandedPlaylist != null) {
                Intent msg = new Intent();
                msg.setAction(
                    "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                msg.addCategory(Intent.CATEGORY_DEFAULT);

                currentPlaylist = expandedPlaylist;

                msg.putExtra(
                    "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID",
                    expandedPlaylist.id);

                broadcastManager.sendBroadcast(msg);
              }

              // Saves the expanded playlist, not the one current before; status then moves on to
              // SAVED or ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError((String) null, playlistId);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String) null, (String) null);
        }
      } else {
        if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.SAVE"
            .equals(action)) {
          // SAVE writes whatever currentPlaylist holds; with no playlist or no filename,
          // savePlaylist reports ERROR_SAVING.
          setStatus(PlaylistStatus.SAVING);
          final String filename = intent.getStringExtra(
              "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
          savePlaylist(currentPlaylist, filename);
        } else {
          if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.CANCEL"
              .equals(action)) {
            // cancellation is handled in onStartCommand
          }
        }
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes effect
    // while the worker is still busy; the same intent is still queued afterwards and does nothing
    // in onHandleIntent.
    if (intent != null
        && "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.action.CANCEL"
            .equals(intent.getAction())) {
      cancelled = true;
      if (fileLoader != null) {
        fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // stopSelf() with no start id stops the service regardless of other queued requests, and
      // onDestroy then flags the loader and expander again.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * A new loader wrapping the playlist replaces fileLoader, so a CANCEL or onDestroy reaches the
   * saving loader; success broadcasts PLAYLIST_SAVED, both failure paths an ERROR with the
   * filename only.
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      fileLoader = new Playlist.PlaylistLoader(playlist);
      if (fileLoader != null) {
        try {
          fileLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, (String) null);
        }
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, (String) null);
    }
  }

  /**
   * The broadcast always carries the current status name, so setStatus must run before this call;
   * filename and id are added only when non-null.
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent msg = new Intent();
    msg.setAction(
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.broadcast.ERROR");
    msg.addCategory(Intent.CATEGORY_DEFAULT);

    msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID",
          playlistId);
    }
    broadcastManager.sendBroadcast(msg);
  }

  private void broadcastPlaylistSaved(final String filename) {
    Intent msg = new Intent();
    msg.setAction(
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    msg.addCategory(Intent.CATEGORY_DEFAULT);

    msg.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(msg);
  }

  /**
   * Each change goes to both the field and storage, so in-process readers and getStatus stay in
   * step.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void saveStatus(final String statusKey, final PlaylistStatus status) {
    SharedPreferences sharedPreferences = getSharedPreferences(
        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_24cf443fcc.PlaylistManager",
        Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor ed = sharedPreferences.edit();
      if (ed != null) {
        ed.putString(statusKey, status.name());
        // commit() writes synchronously, so getStatus sees the new value as soon as setStatus
        // returns.
        ed.commit();
      }
    }
  }
}
