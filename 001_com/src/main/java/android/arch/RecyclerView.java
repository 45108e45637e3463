/*
 * Wraps the support-library RecyclerView so its padding, layout params and minimum size go through
 * AutoFitHelper. Padding and layout params go through on their first call only. FrameLayout in
 * this package walks up its parents looking for this class when it needs a redraw on API 17 and
 * below.
 */
package android.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerView extends android.support.v7.widget.RecyclerView implements AutoFitView {
    private boolean autoFit = true;

    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        // Re-applies the inflated padding through the override, which uses up the single padding
        // pass.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean isAutoFit() {
        return this.autoFit;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleVertical(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // Uses scaleHorizontal, while padding here and the other wrappers' minimum widths use
        // scaleHorizontalCompat.
        super.setMinimumWidth(AutoFitHelper.scaleHorizontal(this, minWidth));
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
        // After the first call the counter is 1, so setLayoutParams(params) passes params through
        // unchanged.
        if (this.layoutParamsApplied == 0) {
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            this.layoutParamsApplied++;
        } else {
            super.setLayoutParams(params);
        }

    }
}
