/*
 * Checks the span count ColumnGridLayoutManager picks for a 2400 px wide RecyclerView with a base
 * of 3 columns, on an extra-large mdpi screen and on a normal one.
 */
package com.zenrifen.mejordemusicafunk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest
{
    // A 2400 px wide grid with a base of 3 columns, laid out on the current screen
    private static int columns()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        RecyclerView grid = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        grid.setLayoutManager(layoutManager);
        content.addView(grid, new FrameLayout.LayoutParams(2400, 600));
        // Idling the main looper for 100 ms lets the layout pass run before the span count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return layoutManager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1200dp-h1600dp-xlarge-port-mdpi")
    public void largeScreenTakesTheColumnsClosestToTheDisplayWidthOverTheBase()
    {
        // 1200 / 3 = 400 px wanted: 2400 / 6 is 400
        assertEquals(6, columns());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-normal-port-mdpi")
    public void otherScreensKeepTheBase()
    {
        // On the normal-size screen the base of 3 columns stays unchanged.
        assertEquals(3, columns());
    }
}
