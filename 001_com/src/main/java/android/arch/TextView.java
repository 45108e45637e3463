/*
 * A TextView that converts sizes given for a 1280*720 design to the current screen through
 * AutoFitHelper. initAutoFit pushes the XML text size, padding and line spacing back through the
 * overridden setters so that they get scaled. Padding and layout params are scaled only on their
 * first call. Text size, minimum sizes, max width, drawable padding and line spacing are scaled on
 * every call. The autoFit XML flag turns off the view-based scaling, but line spacing and max
 * width ignore it.
 */
package android.arch;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * 文本控件automatic自适应字体大小及排版
 */
public class TextView extends android.widget.TextView implements AutoFitView {

    /**
     * Read from the autoFit XML attribute; it stays true with the Context-only constructor.
     */
    private boolean autoFit = true;
    /**
     * After the first scaled setPadding, later values pass through, so padding read back from the
     * getPadding methods and set again is not scaled twice.
     */
    private int paddingAdjustments = 0;
    private int layoutParamsAdjustments = 0;
    private boolean fixedTextSize = false;

    /**
     * Skips initAutoFit, so the first setPadding or setLayoutParams made from code is the one that
     * gets scaled.
     */
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoFit(context, attrs);
    }

    private void initAutoFit(Context context, AttributeSet attrs) {
        // The XML text size is already in pixels, so passing it through setTextSize(float) scales
        // it once, unless autoFit is off.
        autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        setTextSize(getTextSize());
        // Uses up the single scaled setPadding call on the XML padding, so later setPadding calls
        // apply their values as given.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // getLineSpacingExtra and getLineSpacingMultiplier exist only from API 16, so line spacing
        // is re-applied only there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier());
        }
    }

    @Override
    public boolean isAutoFit() {
        return autoFit;
    }

    @Override
    public void setTextSize(float size) {
        // The size is taken as design pixels, not sp: it is truncated to an int, scaled by the
        // vertical rule and applied as PX. For example, 30 on a 1920x1080 screen becomes 45 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleVertical(this, (int) size));
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Passes the size through unscaled, so callers that give an explicit unit bypass auto-fit.
        super.setTextSize(unit, size);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleHorizontal(this, pad));
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Scales the extra spacing with autoFit forced on, so this view's flag is ignored; the
        // multiplier is unchanged.
        super.setLineSpacing(AutoFitHelper.scaleDimensionAlt(getContext(), (int) add), mult);
    }

    /**
     * 只有第一次调用时按设计尺寸缩放，之后直接使用传入的值
     */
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
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            layoutParamsAdjustments++;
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
        super.setMinimumWidth(AutoFitHelper.scaleHorizontalCompat(this, minWidth));
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // -1 and Integer.MAX_VALUE pass through unchanged; any other width is scaled with autoFit
        // forced on.
        super.setMaxWidth(maxWidth != -1 && maxWidth != Integer.MAX_VALUE ?
                AutoFitHelper.scaleDimensionCompat(getContext(), maxWidth, true) : maxWidth);
    }

    /**
     * AutoFitHelper.typefaceAutoFit: 是否自动适配字体
     * AutoFitHelper.useSystemTypeface: 是否使用系统默认字体
     *
     * @param tf typeface
     */
    @Override
    public void setTypeface(Typeface tf) {
        // The auto-fit typeface is looked up only when typefaceAutoFit is set. tf is applied when
        // useSystemTypeface is set or when no auto-fit typeface comes back.
        Typeface autoFitTypeface = null;
        if (AutoFitHelper.typefaceAutoFit) {
            autoFitTypeface = AutoFitHelper.getAutoFitTypeface(getContext().getApplicationContext());
        }
        if (AutoFitHelper.useSystemTypeface || autoFitTypeface == null) {
            super.setTypeface(tf);
        } else {
            super.setTypeface(autoFitTypeface);
        }


    }


}
