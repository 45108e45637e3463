/*
 * Replaces RecyclerView's smooth scrolling with a loop driven by an OverScroller.
 * startSmoothScroll starts the scroller from its accumulated position. ScrollRunnable runs once
 * per animation frame: it applies the step since the previous frame with scrollBy, informs
 * ScrollListener, and tries to give focus back to a tracked view. The scroller's position is an
 * offset that startSmoothScroll keeps from going below 0, and resetScroll rewinds it to 0.
 * getScrollState reports dragging while the scroller runs, and DefaultFocusSearch, installed in
 * the constructor, reads that state through parent to hold focus during the scroll.
 */
package android.widget.effects;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import com.video.family.R;

public class SmoothScrollRecyclerView extends FocusRecyclerView {

    /**
     * Current animation duration, in ms
     */
    private int duration = 150;
    /**
     * Scroller driving the smooth scroll
     */
    private OverScroller scroller;
    /**
     * Last scroller position already applied with scrollBy
     */
    private int lastScrollX;
    /**
     * Both values are in scroller coordinates, so the difference from the scroller's current
     * position is the distance still to apply.
     */
    private int lastScrollY;
    /**
     * Scrolling runnable
     */
    private ScrollRunnable scrollRunnable = new ScrollRunnable();

    private View focusedView;
    private int focusedPosition;
    /**
     * The runnable compares this value with -1, 1, -2 and 2 to pick which edge test decides when
     * focus returns. With 0, no test matches; the value is reset to 0 when a scroll ends.
     */
    private int focusDirection = 0;
    //默认的scroll state
    private int scrollState = SCROLL_STATE_IDLE;
    private final String tag;

    private ScrollListener scrollListener;

    public SmoothScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        tag = context.getResources().getString(R.string.tag_recycler);
        // The linear interpolator gives a constant speed for the whole duration.
        scroller = new OverScroller(context, new LinearInterpolator());
        initFocusManager(context);
    }

    private void initFocusManager(Context context) {
        setFocuseManager(new DefaultFocusSearch());
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // Ignored; scrolling is driven by startSmoothScroll.
    @Override
    public void smoothScrollBy(int dx, int dy) {

    }

    /**
     * Example: the scroller sits at Y 300. A zero-length scroll of -300 is started, and
     * computeScrollOffset jumps it straight to 0. The list then goes to position 0, and the next
     * frame's step is measured from the zeroed last values.
     */
    public void resetScroll() {
        int currX = scroller.getCurrX();
        int currY = scroller.getCurrY();
        lastScrollX = lastScrollY = 0;
        if (currX != 0 || currY != 0) {
            scroller.startScroll(currX, currY, -currX, -currY, 0);
            //将最终的位置刷新给scroller
            scroller.computeScrollOffset();
            scrollToPosition(0);
        }
    }

    public void startSmoothScroll(int dx, int dy) {
        startSmoothScroll(dx, dy, duration);
    }

    /**
     * 开启平滑滚动
     */
    public void startSmoothScroll(int dx, int dy, int duration) {
        // A call made mid-scroll starts from where the scroller is now, so the unplayed rest of
        // the earlier scroll is dropped, not added.
        int currX = scroller.getCurrX();
        int currY = scroller.getCurrY();
        int scrollX;
        int scrollY;
        // The move is clamped so the offset never goes below 0. Example: currY 100 and dy -250
        // give scrollY -100, which lands at 0.
        if (currY + dy >= 0) {
            scrollY = dy;
        } else {
            scrollY = -currY;
        }

        if (currX + dx >= 0) {
            scrollX = dx;
        } else {
            scrollX = -currX;
        }
        Log.d(tag, "cur:(" + currX + "," + currY + "),dx:(" + scrollX + "," + scrollY + ")");
        scroller.startScroll(currX, currY, scrollX, scrollY, duration);
        // Any pending frame is removed first, so only one runnable is queued at a time.
        scrollRunnable.repost();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != scrollState) {
            Log.d(tag, "scroll state change:" + state);
            scrollState = state;
        }
    }

    @Override
    public int getScrollState() {
        // Derived from the scroller alone, so the state stays dragging until the scroller
        // finishes, even if frames stop running.
        return scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_DRAGGING;
    }

    class ScrollRunnable implements Runnable {

        @Override
        public void run() {

            // In touch mode the frame does nothing and does not repost itself, so the loop stops
            // and the scroller is left unfinished.
            if (!isInTouchMode()) {
                if (scroller.computeScrollOffset()) {
                    // Example: lastScrollY 40 and currY 70 scroll the list by 30.
                    scrollBy(scroller.getCurrX() - lastScrollX, scroller.getCurrY() - lastScrollY);
                    lastScrollX = scroller.getCurrX();
                    lastScrollY = scroller.getCurrY();

                    onScrollStateChanged(SCROLL_STATE_DRAGGING);

                    if (scrollListener != null) {
                        // The listener receives the scroller's accumulated Y, not the step taken
                        // in this frame.
                        scrollListener.onScroll(scroller.getCurrY());
                    }

                    // The tracked view was detached, look it up again
                    if(focusedView != null &&focusedView.getParent() == null){
                        getRealView();
                    }

                    // Give focus back to the tracked view once it is inside the visible area again
                    if (focusedView != null
                            && !focusedView.isFocused()
                            && (focusDirection == -1
                            && focusedView.getBottom() > getTop()
                            || focusDirection == 1
                            && focusedView.getTop() < getBottom()
                            || focusDirection == -2
                            && focusedView.getRight() > getLeft()
                            || focusDirection == 2
                            && focusedView.getLeft() > getRight())) {
                        getRealView();
                        focusedView.requestFocus();
                    }

                    repost();
                } else {
                    // The scroller has finished: a layout pass is requested, focus tracking is
                    // switched off and the state goes idle.
                    requestLayout();
                    focusDirection = 0;
                    onScrollStateChanged(SCROLL_STATE_IDLE);
                }
                // Sent on every frame outside touch mode, including the final idle one.
                if (scrollListener != null) {
                    scrollListener.onScrollStateUpdate(scrollState);
                }
            }
        }

        void repost() {
            removeCallbacks(this);
            // postOnAnimation schedules the next run for the next display frame.
            ViewCompat.postOnAnimation(SmoothScrollRecyclerView.this, this);
        }
    }


    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(int dy);

        void onScrollStateUpdate(int state);
    }

    /**
     * Re-resolves the tracked view from its adapter position when it was detached or recycled.
     */
    private void getRealView() {
        // Callers make sure focusedView is non-null. If the adapter position can't be found among
        // the laid-out views, the old reference is kept.
        if(focusedView.getParent() == null || focusedView.getParent() != this
                || getChildAdapterPosition(focusedView) != focusedPosition){
            View targetView = getLayoutManager().findViewByPosition(focusedPosition);
            if (targetView != null) {
                focusedView = targetView;
            }
        }
    }
}
