/*
 * Starts property animations on views at once and returns the running animator: a scale on both
 * axes, one named float property with an optional listener, or an endless 0-to-1 value loop.
 * Nothing is kept here, so cancelling is up to the caller.
 */
package com.callevik.i111111l.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Starts the view animations of the lists, the toast and the loading spinner, and returns them so
 * the caller can cancel them.
 */
public class ViewAnimator {

    public static Animator animateScale(View view, float from, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to),
                ObjectAnimator.ofFloat(view, "scaleY", from, to));
        set.setDuration(duration);
        set.start();
        return set;
    }

    public static ObjectAnimator animateProperty(View view, String property, float to, long duration,
                                                 Animator.AnimatorListener listener) {
        // With only an end value given, the start is read from the view's current property when
        // the animator starts, so a second call carries on from wherever the view is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    /**
     * A value going from 0 to 1 every duration ms, without end.
     */
    public static ValueAnimator animateLoop(long duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // INFINITE keeps calling the listener until cancel() or end() is called on the returned
        // animator.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(listener);
        animator.start();
        return animator;
    }
}
