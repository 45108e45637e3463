/*
 * Lets a pluggable callback review the view that RecyclerView's own focus search picks and return
 * the view that should actually get focus. focusSearch runs the normal search first and then
 * passes the result through the callback, if one is set. DefaultFocusSearch only steps in for
 * moves along the list's orientation, and when it rejects the candidate it returns the currently
 * focused view, so focus stays where it is.
 */
package android.widget.effects;

import android.arch.RecyclerView;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class FocusRecyclerView extends RecyclerView {

    /**
     * When null, focusSearch returns the default search result unchanged.
     */
    private FocusSearchCallback focusSearchCallback;

    public FocusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocuseManager(FocusSearchCallback focusSearchCallback) {
        this.focusSearchCallback = focusSearchCallback;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The default result is computed first so the callback can inspect it and either accept it
        // or replace it.
        View rs = super.focusSearch(focused, direction);
        return focusSearchCallback != null ? focusSearchCallback.onFocusSearch(this, focused, rs, direction) : rs;
    }

    public static class DefaultFocusSearch extends FocusSearchCallback {

        public DefaultFocusSearch() {
            super();
        }

        @Override
        public View onFocusSearch(android.support.v7.widget.RecyclerView parent, View v, View next, int direction) {

            // Focus stays on v unless next is a direct child of the list that is already reachable
            // (within the visible range or the list is idle) and lies at a different edge than v.
            if (next != null) {
                // Assumes the parent has a LinearLayoutManager; any other manager, or none, fails
                // on this line.
                LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
                if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    if (direction == FOCUS_DOWN) {
                        // && binds tighter than ||, so the scroll-state test only guards the
                        // off-screen case. Example: the last visible position is 7 and the
                        // candidate is at position 8. While the list scrolls, v is kept; once the
                        // list is idle, the candidate is accepted. A candidate whose bottom edge
                        // equals v's is always rejected.
                        if (parent != next.getParent() || manager.getPosition(next) > manager.findLastVisibleItemPosition() && parent.getScrollState() != SCROLL_STATE_IDLE || next.getBottom() == v.getBottom())
                            next = v;
                    } else if (direction == FOCUS_UP) {
                        if (parent != next.getParent() || manager.getPosition(next) < manager.findFirstVisibleItemPosition() && parent.getScrollState() != SCROLL_STATE_IDLE || next.getTop() == v.getTop())
                            next = v;
                    }
                } else {
                    // A horizontal list mirrors the vertical rules, using right and left edges
                    // instead of bottom and top.
                    if (direction == FOCUS_RIGHT) {
                        if (parent != next.getParent() || manager.getPosition(next) > manager.findLastVisibleItemPosition() && parent.getScrollState() != SCROLL_STATE_IDLE || next.getRight() == v.getRight())
                            next = v;
                    } else if (direction == FOCUS_LEFT) {
                        if (parent != next.getParent() || manager.getPosition(next) < manager.findFirstVisibleItemPosition() && parent.getScrollState() != SCROLL_STATE_IDLE || next.getLeft() == v.getLeft())
                            next = v;
                    }
                }
            }
            return next;
        }
    }

    public static abstract class FocusSearchCallback {
        /**
         * Return the view that should take focus: v to stay put, next to accept the default, or
         * any other view.
         */
        public abstract View onFocusSearch(android.support.v7.widget.RecyclerView parent, View v, View next, int direction);
    }
}
