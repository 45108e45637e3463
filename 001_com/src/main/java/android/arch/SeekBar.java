/*
 * Wraps the platform SeekBar so its padding, layout params and minimum size go through
 * AutoFitHelper. Padding and layout params go through on their first call only. The constructors
 * that take attributes read autoFit and push the inflated padding through the override once.
 */
package android.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SeekBar extends android.widget.SeekBar implements AutoFitView {
    private boolean autoFit = true;

    private int paddingApplied = 0;
    /**
     * Field initializers run after the superclass constructor returns, so both counters are 0 when
     * init runs.
     */
    private int layoutParamsApplied = 0;

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // A first call of setPadding(4, 2, 4, 2) is sent to the helper; any later call is applied
        // as given.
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
        // setLayoutParams goes through the helper only while this counter is 0.
        if (this.layoutParamsApplied == 0) {
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            this.layoutParamsApplied++;
        } else {
            super.setLayoutParams(params);
        }

    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleVertical(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // There is no counter here, so values read back and set again are scaled a second time.
        super.setMinimumWidth(AutoFitHelper.scaleHorizontalCompat(this, minWidth));
    }
}
