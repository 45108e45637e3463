package com.video.family.snap;

import android.widget.effects.SmoothScrollRecyclerView;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps to the view last passed to snapToView rather than the one nearest the centre.
 */
public class CenterSnapHelper extends LinearSnapHelper {

    private RecyclerView recyclerView;
    private View snapView;

    /**
     * Remembers the view to snap to and, outside touch mode, scrolls it into its snap position.
     */
    public void snapToView(View view) {
        snapView = view;
        // A null or touch-mode view is still stored for findSnapView but is not scrolled to here.
        if (snapView == null || snapView.isInTouchMode()) return;
        // Requires attachToRecyclerView to have run first.
        int[] distances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), view);
        // A SmoothScrollRecyclerView receives the same distances through startSmoothScroll instead of
        // smoothScrollBy.
        if (recyclerView instanceof SmoothScrollRecyclerView) {
            ((SmoothScrollRecyclerView) recyclerView).startSmoothScroll(distances[0], distances[1]);
        } else {
            recyclerView.smoothScrollBy(distances[0], distances[1]);
        }
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * May return null, which leaves the list where it is.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return snapView;
    }
}
