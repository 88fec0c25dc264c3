package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that, on tablets, widens the column count so items keep roughly the width
 * they would have at the reference width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Must keep no initializer: field initializers run after the super constructor, so one would
     * overwrite a value stored there through the overridden setSpanCount.
     */
    protected int spanCount;
    /**
     * Held weakly so the layout manager does not keep a detached view alive.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * The count given to the constructor; every computation starts from it.
     */
    private final int baseSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        baseSpanCount = spanCount;
    }

    /**
     * Computes the span count
     * @param spanCount the initial span count to start with
     * @return the computed span count
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null) {
            return spanCount;
        }

        // Width is 0 before the first layout pass; each such call registers one more listener.
        if (recyclerView.getWidth() == 0) {
            // Can't measure yet, recompute once the view has been laid out
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SpanUpdateListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();

        if (DisplayUtils.isTablet(context)) {
            int recyclerWidth = recyclerView.getWidth();
            // Example: reference width 800 and spanCount 2 give baseItemWidth 400. On a 1200 wide
            // view, 2 columns differ by 200, 3 by 0, and 4 by 100; the difference rises, so 3 is
            // returned.
            int baseItemWidth = DisplayUtils.getReferenceWidth(context) / spanCount;

            // Tries up to 9 column counts starting at spanCount and keeps the one whose item
            // width is closest to baseItemWidth; stops as soon as the difference grows again
            int bestSpanCount = spanCount;
            int minDiff = Integer.MAX_VALUE;
            int previousDiff = Integer.MAX_VALUE;
            for (int i = 0; i < 9; ++i) {
                // Results are never below the starting count.
                int columns = spanCount + i;
                int itemWidth = recyclerWidth / columns;
                int itemDiff = Math.abs(itemWidth - baseItemWidth);

                if (itemDiff < minDiff) {
                    minDiff = itemDiff;
                    bestSpanCount = columns;
                } else if (itemDiff > previousDiff) {
                    // The width difference is increasing, the best has been passed
                    return bestSpanCount;
                }
                previousDiff = itemDiff;
            }

            return bestSpanCount;
        }

        return spanCount;
    }

    /*
     * super methods
     */

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Must be set before computing, since computeSpanCount reads the reference.
        recyclerViewRef = new WeakReference<>(view);
        // Starts from the constructor's count, not from the last result that setSpanCount stored.
        setSpanCount(computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // While detached, computeSpanCount returns its input unchanged.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /*
     * Inner classes
     */

    protected final class SpanUpdateListener
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases use
                // the earlier name.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            // The listener removes itself first, so each registration recomputes at most once.
            layoutManager.setSpanCount(computeSpanCount(baseSpanCount));
        }
    }
}
