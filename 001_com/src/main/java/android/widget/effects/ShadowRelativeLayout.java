/*
 * Draws a drawable as a shadow around this layout, pushed outward past its bounds by the
 * drawable's own padding. The shadow is drawn only outside touch mode. It goes either under all
 * children or over them. When a visible child with id item_image_float exists, the shadow is
 * instead drawn just before that child, so that child stays above it. The drawable's state follows
 * the layout's drawable state, so a state-list shadow can change with focus or press.
 */
package android.widget.effects;

import android.arch.RelativeLayout;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.video.family.R;

public class ShadowRelativeLayout extends RelativeLayout {

    private Drawable shadow;
    /**
     * Shared by getShadowPadding, setShadow and drawShadow; it holds the padding of whichever
     * drawable was measured last.
     */
    private Rect shadowPadding = new Rect();
    /**
     * Read from the shadowFirst attribute and false by default; true draws the shadow beneath
     * every child.
     */
    private boolean drawShadowFirst;
    /**
     * Captured in addView by id; when several children carry that id, the last one added wins.
     */
    private View floatImageView;

    public ShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.simpleShadow, defStyle, 0);

        if (ta.hasValue(R.styleable.simpleShadow_shadow)) {
            shadow = ta.getDrawable(R.styleable.simpleShadow_shadow);
            // The padding is measured once here, and drawShadow reuses it on every frame.
            getShadowPadding(shadow);
        }

        drawShadowFirst = ta.getBoolean(R.styleable.simpleShadow_shadowFirst, false);
        ta.recycle();
    }

    /**
     * Unlike setShadow, null is ignored and no invalidate is requested, so the new drawable shows
     * on the next redraw.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable != null) {
            shadow = drawable;
            getShadowPadding(shadow);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (R.id.item_image_float == child.getId()) {
            floatImageView = child;
        }
    }

    public void setShadow(Drawable shadow) {
        this.shadow = shadow;

        if (shadow != null) {

            Rect p = getShadowPadding(shadow);

            // Example: left padding 10 and width 200 give horizontal bounds -10 to 210. drawShadow
            // sets the same bounds again on every draw.
            int l = 0 - p.left;
            int r = getWidth() + p.right;
            int t = 0 - p.top;
            int b = getHeight() + p.bottom;

            shadow.setBounds(l, t, r, b);
        }
        invalidate();
    }

    public Drawable getShadow() {
        return shadow;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawShadowFirst) {
            drawShadow(canvas);
        }

        super.dispatchDraw(canvas);

        // When the float child is visible, drawChild has already drawn the shadow, so it is
        // skipped here to avoid drawing it twice.
        if (!drawShadowFirst && (floatImageView == null || floatImageView.getVisibility() != VISIBLE)) {
            drawShadow(canvas);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The shadow is drawn just before the float child, which puts it over earlier children and
        // under the float child and any later ones.
        if (!drawShadowFirst && floatImageView != null && floatImageView.getVisibility() == VISIBLE) {
            if (child.getId() == R.id.item_image_float) {
                drawShadow(canvas);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private void drawShadow(Canvas canvas) {
        // Hidden in touch mode, so the shadow only appears while the layout is driven by keys or
        // focus.
        if (shadow != null && !isInTouchMode()) {
            shadow.setBounds(-shadowPadding.left,
                    -shadowPadding.top,
                    getWidth() + shadowPadding.right,
                    getHeight() + shadowPadding.bottom);
            shadow.draw(canvas);
        }
    }

    private Rect getShadowPadding(Drawable shadow) {
        shadow.getPadding(shadowPadding);
        return shadowPadding;
    }

    @Override
    protected void drawableStateChanged() {
        if (shadow != null && shadow.isStateful()) {
            // setState returns true only when the drawable's appearance changed; a redraw is
            // requested only in that case.
            if (shadow.setState(getDrawableState())) {
                invalidate();
            }
        }
        super.drawableStateChanged();
    }

}
