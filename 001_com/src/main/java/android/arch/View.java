/*
 * A plain view that rescales sizes given for a 1280*720 design to the current screen through
 * AutoFitHelper, unless its autoFit XML attribute is false. Padding and layout params are scaled
 * only on their first call, and initAutoFit spends the padding call on the XML values. Minimum
 * width and height are scaled on every call.
 */
package android.arch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 控件自适应
 */
public class View extends android.view.View implements AutoFitView {

    private boolean autoFit = true;
    /**
     * After the first scaled setPadding, later values pass through, so padding read back from the
     * getPadding methods and set again is not scaled twice.
     */
    private int paddingAdjustments = 0;
    private int layoutParamsAdjustments = 0;

    /**
     * No initAutoFit here: autoFit stays true, and the first setPadding made from code is the
     * scaled one.
     */
    public View(Context context) {
        super(context);
    }

    public View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoFit(context, attrs);
    }

    @TargetApi(21)
    public View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAutoFit(context, attrs);
    }

    private void initAutoFit(Context context, AttributeSet attrs) {
        autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        /*
         * Explicitly call setPadding() once so the padding from the
         * attributes gets scaled.
         */
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean isAutoFit() {
        return autoFit;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleVertical(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleHorizontal(this, minWidth));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingAdjustments == 0) {
            super.setPadding(AutoFitHelper.scaleHorizontalCompat(this, left),
                    AutoFitHelper.scaleVertical(this, top),
                    AutoFitHelper.scaleHorizontalCompat(this, right),
                    AutoFitHelper.scaleVertical(this, bottom));
            paddingAdjustments++;
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (layoutParamsAdjustments == 0) {
            // Only the first params set get scaled; later ones, including the same object edited
            // and set again, are applied as given.
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            layoutParamsAdjustments++;
        } else {
            super.setLayoutParams(params);
        }
    }

}
