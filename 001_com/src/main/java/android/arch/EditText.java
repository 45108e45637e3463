/*
 * Wraps the platform EditText so its sizes go through AutoFitHelper. Text size set through the
 * one-argument setter, compound drawable padding and minimum width and height go through on every
 * call; padding and layout params go through on their first call only. The constructors that take
 * attributes read autoFit and re-apply the inflated text size and padding through the overrides.
 * The one-argument constructor skips init, so autoFit stays true and nothing goes through until a
 * setter is called. AutoFitHelper's static settings can replace the typeface.
 */
package android.arch;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

public class EditText extends android.widget.EditText implements AutoFitView {
    private boolean autoFit = true;

    /**
     * These are one-shot counters. At 0, the next setPadding or setLayoutParams call is sent to
     * the helper; after that the counter stays at 1 and values pass through unchanged.
     */
    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // getTextSize is in pixels and the one-argument override scales it, unless autoFit is off.
        autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        setTextSize(this.getTextSize());
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean isAutoFit() {
        return this.autoFit;
    }

    @Override
    public void setTextSize(float size) {
        // The float is cast to int first, so 14.7f becomes 14 before the helper sees it, and the
        // result is applied as pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleHorizontal(this, (int) size));
    }

    @Override
    public void setTextSize(int unit, float size){
          // The size is applied in the given unit and is not scaled.
          super.setTextSize(unit, size);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleHorizontal(this, pad));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (this.layoutParamsApplied == 0) {
            super.setLayoutParams(AutoFitHelper.scaleLayoutParams(this, params));
            this.layoutParamsApplied++;
        } else {
            super.setLayoutParams(params);
        }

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
    public void setMinimumHeight(int minHeight) {
        // Every call goes through the helper, unlike padding, so pass design values rather than
        // ones read back from getMinimumHeight.
        super.setMinimumHeight(AutoFitHelper.scaleVertical(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleHorizontalCompat(this, minWidth));
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface typeface = null;
        if( AutoFitHelper.typefaceAutoFit ){
            typeface = AutoFitHelper.getAutoFitTypeface( getContext().getApplicationContext() );
        }
        // The helper typeface replaces tf only when useSystemTypeface is false and typefaceAutoFit
        // produced a non-null result; otherwise tf is applied as given.
        if( !AutoFitHelper.useSystemTypeface && typeface != null ){
            super.setTypeface(typeface);
        }else{
            super.setTypeface(tf);
        }

    }
}
