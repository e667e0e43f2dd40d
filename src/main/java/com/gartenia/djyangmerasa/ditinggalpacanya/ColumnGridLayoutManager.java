/*
 * A GridLayoutManager that picks its column count from the RecyclerView's width whenever it is
 * attached to a window. On large screens it tries up to nine counts from the current one upward
 * and keeps the one whose column width is closest to the screen width divided by the current
 * count; other screens keep the current count. If the view has no width yet, the current count is
 * used and a one-shot global layout listener recomputes it after layout. The view is held weakly
 * and cleared on detach.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Kept in step by the setSpanCount override and passed as the minimum to each recompute, so
     * the count never drops below its last value.
     */
    protected int spanCount;

    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Calculate the column count based on a RecyclerView to use in this Layout
     */
    protected final int computeSpanCount(final int minSpanCount) {
        // Without an attached view the minimum is returned unchanged; minSpanCount must be
        // positive, since it is used as a divisor.
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return minSpanCount;
        }

        if (recyclerView.getWidth() == 0) {
            // RecyclerView has not been laid out yet
            // Once it has, we'll recalculate the column count
            ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            // Use the min span count for now
            return minSpanCount;
        } else {
            // RecyclerView has been laid out. Check the width
            Context context = recyclerView.getContext();

            int recyclerWidth;
            int columns;
            if (DisplayUtils.isLargeScreen(context)) {
                recyclerWidth = recyclerView.getWidth();
                int desiredColumnWidth = DisplayUtils.getScreenWidth(context) / minSpanCount;
                // Try at most 9 column counts
                int lastDelta = Integer.MAX_VALUE;
                int bestDeltaColumns = minSpanCount;
                int bestDelta = Integer.MAX_VALUE;
                // E.g. screen 1200 and minimum 3 give a target of 400; a 1600-wide view gives
                // deltas 133, 0, 80 for 3, 4, 5 columns, so the loop stops at 5 and picks 4.
                for (int numColumns = minSpanCount, column = 0; column < 9; column++, numColumns++) {
                    int nextColumnWidth = recyclerWidth / numColumns;
                    // We want to minimise these numbers
                    int delta = Math.abs(nextColumnWidth - desiredColumnWidth);

                    if(delta < bestDelta){
                        bestDelta = delta;
                        bestDeltaColumns = numColumns;
                    } else if (delta > lastDelta){
                        // Stops once the delta grows again, as wider counts only move further from
                        // the target.
                        break;
                    }
                    lastDelta = delta;
                }
                columns = bestDeltaColumns;
            } else {
                recyclerWidth = recyclerView.getWidth();
                columns = minSpanCount;
            }

            return columns;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Save a weak reference
        recyclerRef = new WeakReference<RecyclerView>(view);
        // Recalculate number of columns
        int spanCount = computeSpanCount(this.spanCount);
        setSpanCount(spanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Unset our reference
        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView rv) {
            recyclerView = rv;
        }

        // ViewTreeObserver.removeOnGlobalLayoutListener is not available prior to Jelly Bean
        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Casts the view's current layout manager and sets on it the count computed by this
            // manager.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int columns = computeSpanCount(spanCount);
            gridLayoutManager.setSpanCount(columns);
        }
    }
}
