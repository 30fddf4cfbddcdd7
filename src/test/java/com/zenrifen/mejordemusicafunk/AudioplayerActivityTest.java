package com.zenrifen.mejordemusicafunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest
{
    private static final String TRACK_URI = "http://127.0.0.1:9/funk-1.wav";

    private AndroidHost host;
    private AudioplayerActivity activity;
    private RecyclerView tracks;

    @Before
    public void launch()
    {
        host = new AndroidHost();
        Application application = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(TrackDataLoader.PREF_BASE_ADDRESS, "http://127.0.0.1:9/").commit();
        Intent launcherIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(AudioplayerActivity.class.getName(), launcherIntent.getComponent().getClassName());
        activity = Robolectric.buildActivity(AudioplayerActivity.class, launcherIntent).setup().get();
        tracks = activity.findViewById(R.id.tracks);
        host.runUntil(() -> tracks.getChildCount() == 4);
    }

    private static String text(android.view.View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheExpandedPlaylistAndSavesIt()
    {
        String[] titles = activity.getResources().getStringArray(R.array.playlist_titles);
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(tracks.getChildAt(i), R.id.track_title));
        assertEquals("Funk carioca", text(tracks.getChildAt(0), R.id.track_description));
        host.runUntil(() -> PlaylistManager.readStatus(activity) == PlaylistStatus.SAVED);
    }

    @Test
    public void trackInfoShowsTheTracksTags()
    {
        DataSource source = DataSource.toDataSource(TRACK_URI, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "MC Ana");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Baile");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        tracks.getChildAt(0).performLongClick();
        host.runUntil(() -> activity.showingTrackInfo);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title: Baile da Favela", text(dialog.getWindow().getDecorView(), R.id.info_title));
        assertEquals("Artist: MC Ana", text(dialog.getWindow().getDecorView(), R.id.info_artist));
        assertEquals("Album: Baile", text(dialog.getWindow().getDecorView(), R.id.info_album));
        assertEquals("Year: 1999", text(dialog.getWindow().getDecorView(), R.id.info_year));
        assertEquals("Genre: ", text(dialog.getWindow().getDecorView(), R.id.info_genre));
        assertEquals("Location: funk-1.wav", text(dialog.getWindow().getDecorView(), R.id.info_location));
    }

    @Test
    public void trackInfoReadsTheTracksDurationIntoItsItem()
    {
        DataSource source = DataSource.toDataSource(TRACK_URI, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "183000");
        tracks.getChildAt(0).performLongClick();
        host.runUntil(() -> activity.showingTrackInfo);
        assertEquals("03:03", PlaylistManager.getCurrentPlaylist().tracks.get(0).duration);
    }

    @Test
    public void trackWithoutTagsShowsTitleAndLocationOnly()
    {
        tracks.getChildAt(1).performLongClick();
        host.runUntil(() -> activity.showingTrackInfo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title: Batidão", text(dialog.getWindow().getDecorView(), R.id.info_title));
        assertEquals("Artist: ", text(dialog.getWindow().getDecorView(), R.id.info_artist));
        assertEquals("Location: funk-2.wav", text(dialog.getWindow().getDecorView(), R.id.info_location));
    }

    @Test
    public void unreadableTrackShowsAToast()
    {
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(TRACK_URI, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        tracks.getChildAt(0).performLongClick();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.showingTrackInfo);
    }
}
