/*
 * Wraps the platform ImageView so padding, layout params, minimum size and maximum width go
 * through AutoFitHelper, and forces the scale type to FIT_XY while fitXY is set. Unlike the
 * sibling wrappers, padding and layout params are sent to the helper only when autoFit is true.
 * With autoFit false the counters stay at 0 and every value passes through as given.
 */
package android.arch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ImageView extends android.widget.ImageView implements AutoFitView {

    private boolean autoFit = true;

    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;
    /**
     * Package-visible and starts true. With the one-argument constructor, FIT_XY is not applied
     * until setScaleType is called, but any type set later is still replaced.
     */
    boolean fitXY = true;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With autoFit on, this call scales and uses up paddingApplied. The second setPadding
        // below then passes the padding through unchanged.
        this.autoFit = AutoFitHelper.readAutoFitAttr(context, attrs);
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        // This is read after the padding pass; when it is false, the scale type stays as the
        // superclass set it from the attributes.
        this.fitXY = AutoFitHelper.readImageViewAutoFitAttr(context, attrs);
        if(fitXY) setScaleType(ScaleType.FIT_XY);

        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean isAutoFit() {
        return this.autoFit;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type, for example CENTER_CROP, becomes FIT_XY while fitXY is true.
        if( fitXY ){
            super.setScaleType(ScaleType.FIT_XY);
        }else{
            super.setScaleType(scaleType);
        }

    }
    /**
     * 设置是否适配
     * @param fitXY
     */
    public void setAutoFitXY(boolean fitXY) {
        // Only stores the flag. To leave FIT_XY, call this with false and then call setScaleType
        // with the wanted type.
        this.fitXY = fitXY;
    }
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (this.paddingApplied == 0 && autoFit) {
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
        if (this.layoutParamsApplied == 0 && autoFit) {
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
        super.setMinimumWidth(AutoFitHelper.scaleHorizontalCompat(this, minWidth));
    }

    @Override
    public void setMaxWidth(int maxWidth){
        // Goes through the helper on every call, like the minimum sizes.
        super.setMaxWidth(AutoFitHelper.scaleHorizontalCompat(this, maxWidth));
    }

}
