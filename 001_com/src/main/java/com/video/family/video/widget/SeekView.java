/*
 * Custom view whose progress is clamped to 0..max. Progress changes come from setProgress, from
 * D-pad left and right in onKeyDown, or from touch through handleTouch. The owner must forward
 * touches to handleTouch, since onTouchEvent is not overridden. Every change passes through the
 * private setProgress, which clamps, redraws and notifies; seek then reports the settled position
 * with the buffered share scaled to max.
 */
package com.video.family.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A focusable seek bar for the remote and for touch: left and right move it by a hundredth of its
 * range, a touch drag moves it to the finger. The listener hears every change of progress, and a
 * finished move (key press or lifted finger) as a seek.
 */
public class SeekView extends View {

    public interface OnSeekChangedListener {
        void onProgressChanged(SeekView seekView, int progress, boolean fromUser);

        void onSeekChanged(SeekView seekView, int progress, int secondaryProgress, boolean fromUser);

        void onTrackingChanged(boolean inTracking);
    }

    private Drawable background, progressDrawable, secondaryDrawable;
    private Drawable thumb;
    private int thumbOffset, thumbOffsetY, progressMinHeight;
    /**
     * max is never negative and progress stays within 0..max. bufferPercent is stored as given and
     * scaled by width or max when used.
     */
    private int max, progress, bufferPercent;
    private OnSeekChangedListener listener;

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setProgressDrawables(Drawable background, Drawable progress, Drawable secondaryProgress, Drawable disabled) {
        this.background = background;
        this.progressDrawable = progress;
        this.secondaryDrawable = secondaryProgress;
        invalidate();
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /** How far left of the progress point the thumb starts. */
    public void setThumbOffset(int offset) {
        thumbOffset = offset;
    }

    /** How far below the top of the view the thumb starts. */
    public void setThumbOffsetY(int offsetY) {
        thumbOffsetY = offsetY;
    }

    public void setProgressMinHeight(int height) {
        progressMinHeight = height;
    }

    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // A negative max becomes 0. Progress above the new max is pulled down through setProgress,
        // which tells the listener with fromUser false.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            setProgress(this.max);
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setBufferPercent(int percent) {
        bufferPercent = percent;
        invalidate();
    }

    private void setProgress(int value, boolean fromUser) {
        // The value is clamped before the listener hears it: with max 500, a request for 600 is
        // reported as 500. The listener is called even when the value did not change.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private void seek() {
        if (listener != null) {
            // Secondary progress is the buffered share in max units; max 3600 and bufferPercent 25
            // give 900.
            listener.onSeekChanged(this, progress, max * bufferPercent / 100, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The step is one hundredth of max but at least 1, so max 3600 moves by 36 and max 50
            // by 1. Each press both moves and seeks, so a held key seeks on every repeat.
            int step = Math.max(1, max / 100);
            setProgress(progress + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -step : step), true);
            seek();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the bar to the finger; lifting it seeks there.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTrackingChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getWidth() > 0) {
                    // x is taken relative to getLeft and scaled to max in long arithmetic. With
                    // left 0, x 100, width 400 and max 3600, the result is 900; points outside the
                    // bar clamp to 0 or max. A zero width skips the move to avoid dividing by
                    // zero.
                    setProgress((int) ((long) max * (long) (event.getX() - getLeft()) / getWidth()), true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTrackingChanged(false);
                }
                // Lifting always seeks, even without movement, so a tap reports the current
                // position.
                seek();
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int barHeight = Math.max(progressMinHeight, 1);
        int top = (getHeight() - barHeight) / 2;
        draw(canvas, background, width, top, barHeight);
        draw(canvas, secondaryDrawable, width * bufferPercent / 100, top, barHeight);
        // The played width is progress scaled to the view width; max 0 draws none. Width 400,
        // progress 900 and max 3600 give 100.
        int x = max > 0 ? (int) ((long) width * progress / max) : 0;
        draw(canvas, progressDrawable, x, top, barHeight);
        if (thumb != null) {
            int w = Math.max(thumb.getIntrinsicWidth(), 0);
            int h = Math.max(thumb.getIntrinsicHeight(), 0);
            // A missing intrinsic size (-1) counts as 0. The thumb is shifted left by thumbOffset,
            // so its middle can sit on the progress point.
            thumb.setBounds(x - thumbOffset, thumbOffsetY, x - thumbOffset + w, thumbOffsetY + h);
            thumb.draw(canvas);
        }
    }

    private static void draw(Canvas canvas, Drawable drawable, int right, int top, int height) {
        // A right edge of 0 or less means an empty strip, so the drawable is skipped.
        if (drawable != null && right > 0) {
            drawable.setBounds(0, top, right, top + height);
            drawable.draw(canvas);
        }
    }
}
