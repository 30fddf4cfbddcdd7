/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, and reports
 * each outcome as a local broadcast. Every status change is also written to SharedPreferences, so
 * other components can ask about progress through the static isXxx helpers without binding to the
 * service. The loaded or expanded playlist lives in a static field reached through
 * getCurrentPlaylist and setCurrentPlaylist. Expand and save both read that field, so a load or a
 * setCurrentPlaylist call must come first. Cancel requests arrive in onStartCommand on the main
 * thread, which flags the loader and expander the worker thread is using and then stops the
 * service.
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

public class Audioplayer_1596259738_c9f7c4279d_PlaylistManager
    extends
    IntentService
{
  /**
   * Static, so the playlist outlives any one service instance and is shared with callers through
   * the static accessors.
   */
  private static         Playlist       currentPlaylist;
  /**
   * Volatile because the worker thread assigns the loader and expander while onStartCommand and
   * onDestroy read them on the main thread.
   */
  private volatile       Playlist.PlaylistLoader  loader;
  private volatile       Playlist.PlaylistExpander expander;
  private volatile       boolean        cancelled;
  private LocalBroadcastManager broadcastManager;

  
  /**
   * In-memory copy of the last status passed to setStatus. Broadcasts read it for EXTRA_STATUS,
   * and onDestroy reads it to spare a save in progress.
   */
  private volatile PlaylistStatus status;
  
  public Audioplayer_1596259738_c9f7c4279d_PlaylistManager()
  { super( "Audioplayer_1596259738_c9f7c4279d_PlaylistManager" );
    // Stays UNKNOWN in memory only; nothing is stored in preferences until the first setStatus
    // call.
    status = PlaylistStatus.UNKNOWN;
  }
  
  static Intent buildLoadIntent( Context context,
                                                       String  filename )
  { Intent intent = new Intent( ACTION_LOAD,
                                null,
                                context,
                                Audioplayer_1596259738_c9f7c4279d_PlaylistManager.class );
    intent.putExtra( EXTRA_FILENAME,          filename  );
    // 0L takes the max_age <= 0 branch in loadPlaylist, so a saved playlist of any age is
    // accepted. Leaving the extra out would instead apply the one-day default read in
    // onHandleIntent.
    intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L        );
    return( intent );
  }
  
  // A max_age of zero or less accepts a saved playlist of any age.
  private Playlist loadPlaylist( String filename,
                                 long   max_age )
  { Playlist p = null;
    // Kept in a field rather than a local so a cancel arriving on the main thread can reach the
    // loader while it is still reading.
    loader = new Playlist.PlaylistLoader();
    if( loader != null )
    { try
      { final long now = System.currentTimeMillis();
        loader.load( this, filename );
        // A cancelled or failed load leaves p null and the status as the caller set it, which is
        // LOADING.
        if( !loader.isCancelled() && !loader.hasFailed() )
        { long age = ( now - loader.savedAt );
          if( ( max_age <= 0L ) ||
              ( age >= 0L && age <= max_age )
            )
          { p = loader.getPlaylist( this );
            setStatus( PlaylistStatus.FRESH );
          }
          else
          { setStatus( PlaylistStatus.STALE );
          }
        }
      }
      catch( FileNotFoundException fnfe )
      { setStatus( PlaylistStatus.NOT_FOUND );
      }
      catch( IOException ioe )
      { ioe.printStackTrace();
        setStatus( PlaylistStatus.ERROR_LOADING );
      }
    }
    return( p );
  }

  /**
   * Reads the persisted value rather than the status field, so components outside the service can
   * check progress. A missing key gives UNKNOWN.
   */
  static PlaylistStatus getStoredStatus( ContextWrapper context_wrapper )
  { PlaylistStatus    rc =     PlaylistStatus.UNKNOWN;
    // Mode 0 is Context.MODE_PRIVATE. The preferences name must match the one in storeStatus.
    SharedPreferences sp = context_wrapper.getSharedPreferences( "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_c9f7c4279d.PlaylistManager", 0 );
    if( sp != null &&
        sp.contains( "STATUS" )
      )
    { rc = PlaylistStatus.valueOf( sp.getString(    "STATUS",
                                                    rc.name() )
                                 );
    }
    return( rc );
  }
  
  /**
   * Action and broadcast names are built from this prefix, so receivers must filter on exactly
   * these strings.
   */
  public static String getActionPrefix()
  { return( "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_c9f7c4279d.PlaylistManager." );
  }
  
  static final String    ACTION_LOAD             = getActionPrefix() + "action.LOAD";
  static final String    ACTION_EXPAND           = getActionPrefix() + "action.EXPAND";
  static final String    ACTION_SAVE             = getActionPrefix() + "action.SAVE";
  static final String    ACTION_CANCEL           = getActionPrefix() + "action.CANCEL";
  
  static final String    BROADCAST_PLAYLIST_LOADED     = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  static final String    BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  static final String    BROADCAST_PLAYLIST_EXPANDED   = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  static final String    BROADCAST_PLAYLIST_SAVED      = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  static final String    BROADCAST_ERROR               = getActionPrefix() + "broadcast.ERROR";
  
  // Extras use a shorter prefix than the actions and broadcasts.
  static final String    EXTRA_PLAYLIST_ID           = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
  static final String    EXTRA_STATUS                = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
  static final String    EXTRA_FILENAME              = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
  static final String    EXTRA_MAX_AGE_MILLISECS     = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String    EXTRA_FILES_RES_ID          = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
  static final String    EXTRA_DESCRIPTIONS_RES_ID   = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String    EXTRA_TITLES_RES_ID         = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
  static final String    EXTRA_TRACK_TYPES_RES_ID    = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String    EXTRA_SAVE_AFTER_EXPANDING  = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  /**
   * Updates the field and the stored copy together, so broadcasts and the static queries agree.
   */
  private void setStatus( PlaylistStatus status )
  { this.status = status;
    storeStatus( "STATUS",
                 status
               );
  }

  /**
   * Sent only after the status is SAVED, so a receiver that queries the stored status sees the
   * finished save.
   */
  private void broadcastPlaylistSaved( String filename )
  { Intent intent = new Intent();
    intent.setAction(   BROADCAST_PLAYLIST_SAVED );
    intent.addCategory( Intent.CATEGORY_DEFAULT  );
    intent.putExtra( EXTRA_FILENAME, filename );
    broadcastManager.sendBroadcast( intent );
  }

  static Playlist getCurrentPlaylist() { return( currentPlaylist ); }
  
  static void setCurrentPlaylist( Playlist playlist ) { currentPlaylist = playlist; }
  
  /**
   * commit writes synchronously on the calling thread, so the new status is readable through
   * getStoredStatus once this returns.
   */
  private void storeStatus( String key, PlaylistStatus status )
  { SharedPreferences sp = getSharedPreferences( "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_c9f7c4279d.PlaylistManager", 0 );
    if( sp != null )
    { SharedPreferences.Editor ed = sp.edit();
      if( ed != null )
      { ed.putString( key, status.name() );
        ed.commit();
      }
    }
  }
      
  /**
   * A null playlist, or a null or empty filename, skips saving and goes straight to ERROR_SAVING
   * with an error broadcast. An IOException ends the same way, after its stack trace is printed.
   */
  private void savePlaylist( Playlist playlist,
                             String   filename )
  { boolean error = true;
    if( playlist != null &&
        filename != null &&
        !"".equals( filename )
      )
    { setStatus( PlaylistStatus.SAVING );
      // This replaces any earlier loader. onDestroy does not cancel it while the status is SAVING.
      loader = new Playlist.PlaylistLoader( playlist );
      if( loader != null )
      { try
        { loader.save( this, filename );
          setStatus( PlaylistStatus.SAVED );
          broadcastPlaylistSaved( filename );
          error = false;
        }
        catch( IOException ioe )
        { ioe.printStackTrace();
        }
      }
      else
      { return;
      }
    }
    if( error )
    { setStatus( PlaylistStatus.ERROR_SAVING  );
      broadcastError( filename, (String)null  );
    }
  }
  
  /**
   * These helpers compare the persisted status, so their answers reflect the last setStatus call
   * from any instance.
   */
  static boolean isExpanding( ContextWrapper context_wrapper )
  { PlaylistStatus status = getStoredStatus( context_wrapper );
    return( PlaylistStatus.EXPANDING == status );
  }
  
  static boolean isLoadingOrExpanding( ContextWrapper context_wrapper )
  { PlaylistStatus status = getStoredStatus( context_wrapper );
    return( PlaylistStatus.LOADING   == status ||
            PlaylistStatus.EXPANDING == status
          );
  }

  static boolean isSavingOrExpanding( ContextWrapper context_wrapper )
  { PlaylistStatus status = getStoredStatus( context_wrapper );
    return( PlaylistStatus.SAVING    == status ||
            PlaylistStatus.EXPANDING == status
          );
  }

  @Override
  public void onCreate()
  { super.onCreate();
    // onCreate runs before any intent is delivered, so the broadcast manager exists before any
    // broadcast is sent.
    broadcastManager = LocalBroadcastManager.getInstance( this );
  }
  
  @Override
  public void onDestroy()
  { if( PlaylistStatus.SAVING != status )
    { if( loader != null )
      { if( loader.isRunning() ||
            loader.isPending()
          )
        { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    if( expander != null )
    { if( expander.isRunning() ||
          expander.isPending()
        )
      { expander.cancel();
      }
    }
    super.onDestroy();
  }
  
  /**
   * Carries the current status name so receivers can tell the error kinds apart. The filename and
   * playlist id extras are added only when non-null.
   */
  private void broadcastError( String filename, String playlist_id )
  { Intent intent = new Intent();
    intent.setAction(   BROADCAST_ERROR         );
    intent.addCategory( Intent.CATEGORY_DEFAULT );
    intent.putExtra(    EXTRA_STATUS,   status.name()  );
    if( filename != null )
    { intent.putExtra(  EXTRA_FILENAME,    filename    );
    }
    if( playlist_id != null )
    { intent.putExtra(  EXTRA_PLAYLIST_ID, playlist_id );
    }
    broadcastManager.sendBroadcast( intent );
  }
  
  @Override
  protected void onHandleIntent( Intent intent )
  { if( intent != null )
    { final String action = intent.getAction();
      if( ACTION_LOAD.equals( action ) )
      { setStatus( PlaylistStatus.LOADING );
        final String filename = intent.getStringExtra( EXTRA_FILENAME );
        // With no extra present, the default is 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one
        // day.
        final long   max_age  = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS,
                                                     (long)( 24D * 60 * 60 * 1000 )
                                                   );
        // A null or empty filename gives ERROR_LOADING without creating a loader.
        if( filename != null &&
            !"".equals( filename )
          )
        { Playlist p = loadPlaylist( filename,
                                     max_age
                                   );
          // Any cancel flag reports CANCELLED_LOADING, even when a playlist was read.
          if( !cancelled &&
              ( loader   == null ||
                !loader.isCancelled()
              ) &&
              ( expander == null ||
                !expander.isCancelled()
              )
            )
          { if( p != null )           
            { if( p != null )
              { Intent broadcast_intent = new Intent();
                broadcast_intent.setAction(     BROADCAST_PLAYLIST_LOADED );
                broadcast_intent.addCategory(   Intent.CATEGORY_DEFAULT   );
                // The current playlist is set and AudioService notified before the broadcast, so
                // receivers can call getCurrentPlaylist right away.
                setCurrentPlaylist( p );
                AudioService.onPlaylistLoaded( p );
                broadcast_intent.putExtra(      EXTRA_FILENAME,     filename );
                broadcast_intent.putExtra(      EXTRA_PLAYLIST_ID,  p.id  );
                broadcastManager.sendBroadcast( broadcast_intent );
              }
            }
            else
            { Intent broadcast_intent = new Intent();
              broadcast_intent.setAction(   BROADCAST_PLAYLIST_NOT_LOADED );
              broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT        );
              broadcast_intent.putExtra(    EXTRA_STATUS,   status.name()  );
              broadcast_intent.putExtra(    EXTRA_FILENAME, filename       );
              broadcastManager.sendBroadcast( broadcast_intent );
            }
          }
          else
          { setStatus( PlaylistStatus.CANCELLED_LOADING );
            broadcastError( filename, (String)null );
          }
        }
        else
        { setStatus( PlaylistStatus.ERROR_LOADING );
          broadcastError( filename, (String)null );
        }
      }
      else if( ACTION_EXPAND.equals( action ) )
      { setStatus( PlaylistStatus.EXPANDING );
        // AudioService is later told about the expanded playlist, which also replaces the current
        // playlist.
        final Playlist source = getCurrentPlaylist();
        Playlist p = source;
        String   pid;
        if( p != null )
        { pid = p.id;
          // A missing resource id extra defaults to 0.
          final int  files_res_id         = intent.getIntExtra( EXTRA_FILES_RES_ID,          0 );
          final int  titles_res_id        = intent.getIntExtra( EXTRA_TITLES_RES_ID,         0 );
          final int  descriptions_res_id  = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID,   0 );
          final int  track_types_res_id   = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID,    0 );
          final String filename           = intent.getStringExtra( EXTRA_FILENAME );
          // "".equals(null) is false, so a missing filename passes this test. With the flag set,
          // savePlaylist is then reached and reports ERROR_SAVING.
          final boolean save                  =
            ( !"".equals( filename             ) &&
              intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false )
            );
          // A snapshot of the flag. A cancel that lands during expansion is caught later by
          // expander.isCancelled, and the !cancelled_before guards keep this error from being
          // broadcast twice.
          final boolean cancelled_before = cancelled;
          if( cancelled_before )
          { setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( (String)null, p.id );
            // Clearing p makes the EXPANDED branch below skip.
            p = null;
          }
          else
          { if( p != null )
            { Resources res;
              if( ( res = getResources() ) != null )
              { if( ( expander = new Playlist.PlaylistExpander( p.id, p.title ) ) != null )
                { String[] files        = res.getStringArray( files_res_id        );
                  String[] titles       = res.getStringArray( titles_res_id       );
                  String[] descriptions = res.getStringArray( descriptions_res_id );
                  String[] track_types  = res.getStringArray( track_types_res_id  );
                  
                  // The expander constructor takes only id and title, so the other metadata is
                  // copied over here.
                  expander.description = p.description;
                  expander.author      = p.author;
                  expander.imageUrl    = p.imageUrl;
                  expander.category    = p.category;
                  // Expands with the four parallel resource arrays and builds a new playlist.
                  // Metadata copied onto the expander above is carried into that result.
                  p = expander.expand( files, titles, descriptions, track_types ).build();
                }
                else
                { p = null;
                }
              }
              else
              { p = null;
              }
            }
          }
          // A cancel during expansion discards the result and reports the id the playlist had
          // before expanding.
          if( !cancelled_before &&
              expander != null &&
              expander.isCancelled()
            )
          { setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( (String)null, pid );
          }
          else if( p != null )
          { setStatus( PlaylistStatus.EXPANDED );
            AudioService.onPlaylistExpanded( p );
            if( p != null )
            { Intent broadcast_intent = new Intent();
              broadcast_intent.setAction(   BROADCAST_PLAYLIST_EXPANDED );
              broadcast_intent.addCategory( Intent.CATEGORY_DEFAULT      );
              setCurrentPlaylist( p );
              broadcast_intent.putExtra( EXTRA_PLAYLIST_ID, p.id );
              broadcastManager.sendBroadcast( broadcast_intent );
            }
            if( save )
            { savePlaylist( p,
                            filename
                          );
            }
          }
          else if( !cancelled_before )
          { setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( (String)null, pid );
          }
        } 
        else
        { setStatus( PlaylistStatus.ERROR_EXPANDING );
          broadcastError( (String)null, (String)null );
        }        
      }
      else if( ACTION_SAVE.equals( action ) )
      { setStatus( PlaylistStatus.SAVING );
        savePlaylist( getCurrentPlaylist(),
                      intent.getStringExtra( EXTRA_FILENAME )
                    );
      }
      else if( ACTION_CANCEL.equals( action ) )
      { // cancelling is handled in onStartCommand
        ;
      }
    }
  }

  @Override
  public int onStartCommand( Intent intent, int flags, int start_id )
  { if( intent != null )
    { final String action = intent.getAction();
      if( ACTION_CANCEL.equals( action ) )
      { cancelled = true;
        if( loader != null )
        { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if( expander != null )
        { expander.cancel();
        }
        stopSelf();
      }
    }
    // The super call still queues every intent, CANCEL included, for onHandleIntent.
    return( super.onStartCommand( intent, flags, start_id ) );
  }
}
