package com.zenrifen.mejordemusicafunk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Reads the size of the display.
 */
final class DisplayUtils
{
    private DisplayUtils()
    {
    }

    static boolean isLargeScreen(Context context)
    {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static int getDisplayWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
