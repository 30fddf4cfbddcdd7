/*
 * Adjusts a grid's column count to the attached RecyclerView's width, so that on large screens
 * each column comes close to the display width divided by the base count. On attach it records the
 * view and recomputes. If the view has no width yet, it waits for one global layout pass and then
 * recomputes. Every span count set is stored and becomes the base for the next computation.
 */
package com.zenrifen.mejordemusicafunk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Held weakly so the manager does not keep a detached view alive; it is cleared on detach, and
     * computeSpanCount then returns the base count.
     */
    protected WeakReference<RecyclerView> recyclerViewRef =
            new WeakReference<RecyclerView>(null);

    protected int spanCount;

    /**
     * A one-shot listener: it removes itself on the first layout pass, then applies a span count
     * computed from the now-measured width.
     */
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener (RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // deprecated name.
            if (Build.VERSION.SDK_INT < 16) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }

    /**
     * Example: display width 1200 and base 3 give a desired width of 400. A 1600-wide view yields
     * diffs of 133 for 3 columns, 0 for 4 and 80 for 5, so the rise from 0 returns 4.
     */
    protected final int computeSpanCount (int baseSpanCount) {
        RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return baseSpanCount;
        }

        // First check if the View has been laid out
        if (rv.getWidth() == 0) {
            // Wait until the layout pass has finished capturing the core size of the RecyclerView
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(rv));
            return baseSpanCount;
        }

        Context context = rv.getContext();
        if (DisplayUtils.isLargeScreen(context)) {
            int recyclerViewWidth = rv.getWidth();
            int desiredImageWidth = DisplayUtils.getDisplayWidth(context) / baseSpanCount;
            // Up to nine counts are tried, from the base count to the base count plus 8.
            int maxSpans = 9;
            int minImageWidth = Integer.MAX_VALUE;
            int spans = baseSpanCount;
            int previousDiff = Integer.MAX_VALUE;

            // Pick the column count whose column width is closest to the desired width,
            // stopping once the difference starts growing again
            for (int i = 0; i < maxSpans; i++) {
                int currentSpanCount = baseSpanCount + i;

                int imageWidth = recyclerViewWidth / currentSpanCount;
                int diff = Math.abs(imageWidth - desiredImageWidth);
                if (diff < minImageWidth) {
                    spans = currentSpanCount;
                    minImageWidth = diff;
                } else if (diff > previousDiff) {
                    return spans;
                }
                previousDiff = diff;
            }
            return spans;
        }

        rv.getWidth();
        // Small screens keep the base count unchanged.
        return baseSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerViewRef = new WeakReference<RecyclerView>(view);

        // The weak reference must be set first, or computeSpanCount would find no view and return
        // the base count.
        setSpanCount(computeSpanCount (spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    public ColumnGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Stored after the superclass accepts the value, so the layout listener and the next
        // attach start from the latest count.
        this.spanCount = spanCount;
    }
}
