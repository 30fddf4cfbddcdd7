/*
 * Runs the player screen: on creation it registers for playlist and cache broadcasts, then asks
 * PlaylistManager to load the saved playlist. A not-loaded reply makes it request an expansion
 * from resource arrays, and a loaded or expanded reply fills the grid through TrackAdapter from
 * the tracks list. A click hands the track to TrackDataLoader, any error stored in trackLoadError
 * reaches the status line, and playTrack sends a track's file path to AudioService. A long press
 * reads the file's tags on a new thread and returns to the UI thread; dialog 3 is the wait dialog
 * and dialog 2 shows the info fields, refilled each time it is shown.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The player's screen: the tracks of the playlist in a grid. Picking a track loads it into the
 * cache and plays it, a long press on it shows its info.
 */
public class AudioplayerActivity extends Activity
{
    // Name of the file that the playlist is saved to, also the playlist's ID
    static final String PLAYLIST_FILENAME = "playlist";

    // Columns of the grid, on a screen that is not large
    private static final int GRID_COLUMNS = 2;

    // Texts of the track info, shown by dialog 2
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoYear = "";
    String infoGenre = "";
    String infoLocation = "";
    /**
     * Rows from the comment down are hidden when empty; the ones above always show.
     */
    String infoComment = "";
    String infoDescription = "";
    String infoTaggedTitle = "";
    String infoLyrics = "";
    String infoTrackType = "";
    String infoDuration = "";

    // True once dialog 2 shows a track's info
    boolean showingTrackInfo;

    // Message of the last track that could not be loaded, shown on the status line
    String trackLoadError;

    /**
     * Shared by playlist errors, track load errors and the name of the track playing; the latest
     * write wins.
     */
    private TextView statusView;
    /**
     * Set only while dialog 2 exists; null otherwise, which makes updateTrackInfoView do nothing.
     */
    private View trackInfoView;
    /**
     * Made in onCreate and closed in onDestroy, so it is only usable between the two.
     */
    private TrackDataLoader trackDataLoader;
    /**
     * The adapter reads only this list, so it must change together with notifyDataSetChanged.
     */
    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Any other registered action, loaded or expanded, falls to the last branch and shows
            // the current playlist.
            if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action))
                expandPlaylist();
            else if (PlaylistManager.BROADCAST_ERROR.equals(action))
                statusView.setText(getString(R.string.playlist_status, intent.getStringExtra(PlaylistManager.EXTRA_STATUS)));
            else
                showPlaylist(PlaylistManager.getCurrentPlaylist());
        }
    };

    // The listener of the track loader has stored any error by the time a status change arrives
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The intent's content is ignored; only the stored error is shown.
            showTrackLoadError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        statusView = findViewById(R.id.status);
        RecyclerView trackList = findViewById(R.id.tracks);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, GRID_COLUMNS));
        trackList.setAdapter(adapter);

        // Registered before the load request below, since LocalBroadcastManager delivers only to
        // receivers registered when a broadcast is sent.
        IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(PlaylistManager.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(playlistReceiver, filter);
        // Status changes of the cache arrive under this action.
        IntentFilter cacheFilter = new IntentFilter("com.zenrifen.mejordemusicafunk.AudioCache.broadcast.STATUS_CHANGE");
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(cacheReceiver, cacheFilter);

        // Ready before any track can be clicked, as the grid is still empty until a playlist
        // broadcast.
        trackDataLoader = new TrackDataLoader(this);
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering first stops later broadcasts from writing to the views of a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        trackDataLoader.close();
        super.onDestroy();
    }

    // With no saved playlist, the playlist is made from the resource arrays and saved
    private void expandPlaylist()
    {
        // The current playlist takes the same ID as the file it is saved to, titled with the app's
        // name, before the expand request goes out.
        PlaylistManager.setCurrentPlaylist(new Playlist(PLAYLIST_FILENAME, getString(R.string.app_name)));
        Intent intent = new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class);
        // Four arrays by resource ID, read as parallel lists of files, titles, descriptions and
        // track types.
        intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
    }

    private void showPlaylist(Playlist playlist)
    {
        // A null playlist leaves the grid empty rather than showing old tracks.
        tracks.clear();
        if (playlist != null)
            tracks.addAll(playlist.tracks);
        adapter.notifyDataSetChanged();
    }

    // Loads a track and plays it once loaded
    void loadTrack(AudioItem item)
    {
        // Cleared first so an error from an earlier track is not shown for this one.
        trackLoadError = null;
        trackDataLoader.load(item, new AudioplayerActivity$16(this, item));
        // Shows an error stored during the load call at once; a later one waits for cacheReceiver.
        showTrackLoadError();
    }

    private void showTrackLoadError()
    {
        // With no error the status line keeps its current text.
        if (trackLoadError != null)
            statusView.setText(trackLoadError);
    }

    static void playTrack(AudioplayerActivity activity, AudioItem item, TrackData trackData)
    {
        // The path goes through a file: Uri because AudioService plays intent.getData().getPath().
        Intent intent = new Intent(AudioService.ACTION_PLAY, Uri.fromFile(new File(trackData.path)),
                activity, AudioService.class);
        activity.startService(intent);
        activity.statusView.setText(activity.getString(R.string.playing, item.title));
    }

    /**
     * Shows dialog 3 while the track's tags are read off the UI thread, then the track info in
     * dialog 2, or a toast when it can't be read.
     */
    void showTrackInfo(final AudioItem item)
    {
        // The wait dialog is up before the reading thread starts, and the URI is taken here on the
        // UI thread.
        showDialog(3);
        final String uri = TrackDataLoader.getUri(this, item);
        // A plain thread keeps the slow tag read off the UI thread; everything it shows is posted
        // back with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                readTrackInfo(item, uri);
            }
        }).start();
    }

    private void readTrackInfo(AudioItem item, String uri)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // An empty header map; a source that can't be opened throws a RuntimeException, caught
            // below.
            retriever.setDataSource(uri, new HashMap<String, String>());
            // The length is no tag: a file without tags has one too
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Only all-digit values are parsed, so parseLong cannot fail: "215000" ms gives 215 s,
            // shown as "03:35".
            if (millis != null && millis.matches("\\d+"))
                item.duration = DateUtils.formatElapsedTime(Long.parseLong(millis) / 1000);
            final TrackInfo info = new TrackInfo();
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // A file with none of the five tags takes a path of its own; one tag is enough for the
            // other.
            if (info.artist == null && info.album == null && info.year == null && info.genre == null
                    && info.title == null)
            {
                runOnUiThread(new AudioplayerActivity$18(this, item));
            }
            else
            {
                // The listener is made here and called on the UI thread with the info read above.
                final TrackInfoListener listener = new AudioplayerActivity$17(this, item);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onTrackInfo(info);
                    }
                });
            }
        }
        catch (RuntimeException e)
        {
            // Any runtime failure of the read is reported on the UI thread.
            runOnUiThread(new AudioplayerActivity$19(this));
        }
        finally
        {
            try
            {
                // In finally so the retriever is released on every path, success or failure.
                retriever.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    // Clears the track info
    static void clearTrackInfo(AudioplayerActivity activity)
    {
        // Reset to empty strings, not null, so showInfo shows blank rows rather than "null".
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoGenre = "";
        activity.infoLocation = "";
        activity.infoComment = "";
        activity.infoDescription = "";
        activity.infoTaggedTitle = "";
        activity.infoLyrics = "";
        activity.infoTrackType = "";
        activity.infoDuration = "";
        // Marks that no track's info is shown any more.
        activity.showingTrackInfo = false;
    }

    // Puts the track info into dialog 2, where it has been made
    static void updateTrackInfoView(AudioplayerActivity activity)
    {
        View view = activity.trackInfoView;
        if (view != null)
        {
            // The flag true keeps this row visible even when its value is empty.
            activity.showInfo(view, R.id.info_title, R.string.info_title, activity.infoTitle, true);
            activity.showInfo(view, R.id.info_artist, R.string.info_artist, activity.infoArtist, true);
            activity.showInfo(view, R.id.info_album, R.string.info_album, activity.infoAlbum, true);
            activity.showInfo(view, R.id.info_year, R.string.info_year, activity.infoYear, true);
            activity.showInfo(view, R.id.info_genre, R.string.info_genre, activity.infoGenre, true);
            activity.showInfo(view, R.id.info_location, R.string.info_location, activity.infoLocation, true);
            activity.showInfo(view, R.id.info_comment, R.string.info_comment, activity.infoComment, false);
            activity.showInfo(view, R.id.info_description, R.string.info_description, activity.infoDescription, false);
            activity.showInfo(view, R.id.info_tagged_title, R.string.info_tagged_title, activity.infoTaggedTitle, false);
            activity.showInfo(view, R.id.info_lyrics, R.string.info_lyrics, activity.infoLyrics, false);
            activity.showInfo(view, R.id.info_track_type, R.string.info_track_type, activity.infoTrackType, false);
            activity.showInfo(view, R.id.info_duration, R.string.info_duration, activity.infoDuration, false);
        }
    }

    // Drops dialog 2, so that showing it makes it anew
    static void closeTrackInfo(AudioplayerActivity activity)
    {
        // Cleared before the dialog is removed, so an update in between finds no view to write
        // into.
        activity.trackInfoView = null;
        // removeDialog drops the cached dialog, so the next showDialog(2) calls onCreateDialog and
        // inflates a new view.
        activity.removeDialog(2);
    }

    // A row of dialog 2; those past the location show only when the track has a value for them
    private void showInfo(View view, int id, int format, String value, boolean always)
    {
        TextView row = view.findViewById(id);
        // The row's format string takes the value as its argument; null is shown as empty.
        row.setText(getString(format, value == null ? "" : value));
        // With the flag false and the value "" the row is GONE; with the flag true it is always
        // VISIBLE.
        row.setVisibility(always || (value != null && !value.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private static void setText(View view, int id, String text)
    {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Managed dialogs are made once per id and reused until removeDialog drops them.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == 3)
        {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.waiting_for_track_info));
            return dialog;
        }
        if (id == 2)
        {
            // Kept in a field so onPrepareDialog can fill it each time the dialog shows.
            trackInfoView = getLayoutInflater().inflate(R.layout.track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        // Ids other than 2 and 3 go to the default, which makes no dialog.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs on every showDialog, even for a cached dialog, so dialog 2 always shows the current
        // fields.
        super.onPrepareDialog(id, dialog);
        if (id == 2)
            updateTrackInfoView(this);
    }

    // The playlist's tracks: a click loads and plays one, a long click shows its info
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.track_item, parent, false))
            {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Listeners are set again on every bind, so a recycled view acts on the track now at
            // its position.
            final AudioItem item = tracks.get(position);
            setText(holder.itemView, R.id.track_title, item.title);
            setText(holder.itemView, R.id.track_description, item.description);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    loadTrack(item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    showTrackInfo(item);
                    // True consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The grid has exactly as many cells as the tracks list holds.
            return tracks.size();
        }
    }
}
