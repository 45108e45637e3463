/*
 * Wraps the platform FrameLayout so its padding, layout params and minimum size go through
 * AutoFitHelper. Padding and layout params are sent through once per instance, tracked by one-shot
 * counters. Two extra setters let callers bypass that for layout params or force it. On API 17 and
 * below, a real change in scale or translation asks the enclosing android.arch.RecyclerView to
 * redraw through invalidateParent.
 */
package android.arch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FrameLayout extends android.widget.FrameLayout implements AutoFitView{
    private boolean autoFit = true;

    /**
     * paddingApplied goes from 0 to 1 on the first setPadding, which init triggers with the
     * inflated padding. A later setPadding(20, 0, 20, 0) is then applied as 20 and 0 without going
     * through the helper.
     */
    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean isAutoFit() {
        return this.autoFit;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (this.paddingApplied == 0) {
            super.setPadding(
                    AutoFitHelper.scaleHorizontalCompat(this, left),
                    AutoFitHelper.scaleVertical(this, top),
                    AutoFitHelper.scaleHorizontalCompat(this, right),
                    AutoFitHelper.scaleVertical(this, bottom));
            this.paddingApplied++;
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
      if (this.layoutParamsApplied == 0) {
            // The helper is used only while layoutParamsApplied is 0. Afterwards params pass
            // through, so values read back from getLayoutParams and set again are not scaled
            // twice.
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            this.layoutParamsApplied++;
        } else {
            super.setLayoutParams(params);
        }

    }

    /**
     * 设置原始LayoutParams
     * @param params
     */
    public void setOriginLayoutParams(ViewGroup.LayoutParams params) {
        // Bypasses the helper and leaves layoutParamsApplied as it is, so a later setLayoutParams
        // can still be sent through if none has been yet.
        super.setLayoutParams(params);
    }

    /**
     * 设置自动适配的LayoutParams
     * @param params
     */
    public void setAutoLayoutParams(ViewGroup.LayoutParams params) {
        // The counter is set to 1 before the helper call, so this call goes through even after an
        // earlier scaled one, and later setLayoutParams calls pass through.
        this.layoutParamsApplied = 1;
        super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleVertical(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleHorizontalCompat(this, minWidth));
    }

    @Override
    public void setScaleX(float scaleX) {
        // The comparison runs before super.setScaleX, because afterwards getScaleX already returns
        // the new value; an unchanged value skips the parent walk.
        boolean diff = scaleX != getScaleX();
        super.setScaleX(scaleX);
        if (diff)
            invalidateParent();
    }

    @Override
    public void setScaleY(float scaleY) {
        boolean diff = scaleY != getScaleY();
        super.setScaleY(scaleY);
        if (diff)
            invalidateParent();

    }
    @Override
    public void setTranslationX(float translationX) {
        boolean diff = translationX != getTranslationX();
        super.setTranslationX(translationX);

        if (diff)
            invalidateParent();
    }

    @Override
    public void setTranslationY(float translationY) {
        boolean diff = translationY != getTranslationY();
        super.setTranslationY(translationY);

        if (diff)
            invalidateParent();
    }

    // On API 17 and below, redraw the nearest enclosing RecyclerView
    private void invalidateParent(){
        View view = this;
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Climbs one parent at a time and stops without redrawing at a null parent or at a
            // ViewParent that is not a View. Here RecyclerView resolves to
            // android.arch.RecyclerView in this package, so the support-library class alone does
            // not match.
            do{
                if(view.getParent() == null)
                    return;

                if(view.getParent() instanceof View) {
                    view = (View)view.getParent();

                    if (view instanceof RecyclerView) {
                        view.invalidate();
                        return;
                    }
                }else{
                    return;
                }

            }while (true);
        }
    }
}
