/*
 * Drawable for the seek thumb. It takes its size from the background picture, or -1 (no intrinsic
 * size) without one. It draws that picture stretched to its bounds, then the text with a centred,
 * anti-aliased paint. Every setter calls invalidateSelf, so the view holding it redraws.
 */
package com.video.family.video.widget;

import android.arch.AutoFitHelper;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The seek bar's thumb: a picture with a text (the time it stands for) drawn centred over it.
 */
public class SeekThumbDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text = "";
    private int offsetX;
    private int offsetY;

    public SeekThumbDrawable(Context context) {
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 20 scaled by AutoFitHelper.scaleDimensionAlt for this context.
        paint.setTextSize(AutoFitHelper.scaleDimensionAlt(context, 20));
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidateSelf();
    }

    /** Where the text's baseline sits, from the centre top of the picture. */
    public void setTextOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        // With Align.CENTER, x is the text's midpoint: bounds 100..180 with offsetX 0 centre it at
        // 140. y is the baseline, so with offsetY 0 the glyphs sit above the top edge.
        canvas.drawText(text, bounds.centerX() + offsetX, bounds.top + offsetY, paint);
    }

    /**
     * setAlpha and setColorFilter change only the text paint; the background picture keeps its own
     * alpha and filter.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
