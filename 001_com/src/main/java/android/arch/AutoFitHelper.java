/*
 * Converts sizes written for a 1280*720 design into pixels for the current display. The screen
 * width and height are read from the default display on first use and kept in static fields. Two
 * factors are derived from them and cached: the long side against 1280 and the short side against
 * 720, swapped when portrait is set. scaleDimension and scaleDimensionAlt apply these factors to
 * single values, and scaleLayoutParams applies them to a view's margins and size. A view that
 * implements AutoFitView can opt out through isAutoFit, while any other view is always scaled.
 */
package android.arch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.video.family.R;

/**
 * Scales sizes given for the 1280*720 design resolution to the current screen.
 */
public final class AutoFitHelper {

    /**
     * The design resolution: sizes are given for a 1280*720 screen.
     **/
    private static float designLongSide = 1280f;
    private static float designShortSide = 720f;
    /**
     * screen width
     **/
    private static int screenWidth = 0;
    /**
     * screen height
     **/
    private static int screenHeight = 0;
    /**
     * Scaling factor
     **/
    private static float scaleFactor = 0f;
    /**
     * Alternate scaling factor
     **/
    private static float altScaleFactor = 0f;
    /**
     * Smaller of the two scaling factors
     **/
    private static float minScaleFactor;
    // Design resolution is portrait
    private static boolean portrait = false;

    /**
     * When true, TextView.setTypeface applies the typeface it is given even if an auto-fit
     * typeface is available.
     */
    public static boolean useSystemTypeface = false;
    // Automatic adaptive
    public static boolean typefaceAutoFit = true;


    /**
     * Returns the cached height, reading both dimensions through getScreenDimension while it is
     * still zero; a display that reports zero height is queried again on every call.
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            synchronized (AutoFitHelper.class) {
                if (screenHeight == 0) {
                    return getScreenDimension(context, true);
                }
            }
        }
        return screenHeight;
    }


    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            synchronized (AutoFitHelper.class) {
                if (screenWidth == 0) {
                    return getScreenDimension(context, false);
                }
            }
        }
        return screenWidth;
    }

    /**
     * 取屏幕较小分辨率zoom因子
     */
    public static float getMinScaleFactor(Context context) {
        // Cached once it is non-zero, so a zero result from a missing screen size is recomputed on
        // the next call.
        if (minScaleFactor == 0f) {
            synchronized (AutoFitHelper.class) {
                if (minScaleFactor == 0f) {
                    minScaleFactor = Math.min(getScaleFactor(context), getAltScaleFactor(context));
                }
            }
        }
        return minScaleFactor;
    }

    // Horizontal adaptive
    public static float getScaleFactor(Context context) {
        if (scaleFactor == 0f) {
            synchronized (AutoFitHelper.class) {
                if (scaleFactor == 0f) {
                    if (portrait) {
                        scaleFactor = Math.min(getScreenWidth(context), getScreenHeight(context)) / designShortSide;
                    } else {
                        // Landscape: the longer screen side over 1280, so 1920x1080 gives 1.5
                        // whether the device reports it as width or as height.
                        scaleFactor = Math.max(getScreenWidth(context), getScreenHeight(context)) / designLongSide;
                    }
                }
            }
        }
        return scaleFactor;
    }

    // Vertical adaptive
    public static float getAltScaleFactor(Context context) {
        if (altScaleFactor == 0f) {
            synchronized (AutoFitHelper.class) {
                if (altScaleFactor == 0f) {
                    if (portrait) {
                        altScaleFactor = Math.max(getScreenWidth(context), getScreenHeight(context)) / designLongSide;
                    } else {
                        // Landscape: the shorter side over 720, so 1280x800 gives 800/720 ≈ 1.11
                        // while getScaleFactor gives 1.0.
                        altScaleFactor = Math.min(getScreenWidth(context), getScreenHeight(context)) / designShortSide;
                    }
                }
            }
        }
        return altScaleFactor;
    }


    /**
     * 根据目标view判断是否需要适配。
     *
     * @param view        目标view
     * @param inDimension 设计尺寸
     */
    public static int scaleHorizontal(android.view.View view, int inDimension) {
        // A view that does not implement AutoFitView is always scaled; an AutoFitView follows its
        // isAutoFit.
        boolean autoFit = true;
        if (view instanceof AutoFitView) {
            autoFit = ((AutoFitView) view).isAutoFit();
        }
        return scaleDimension(view.getContext(), inDimension, autoFit);
    }

    public static int scaleDimension(Context context, int inDimension, boolean autoFit) {
        int outDimension = inDimension;
        if (autoFit) {
            int defaultDimension = inDimension;
            // By default the smaller factor is used, so the design fits on both axes. For example,
            // 2560x1080 gives factors of 2.0 and 1.5, so 100 becomes 150. The cast truncates
            // toward zero, so 3 at a factor of 0.3 gives 0.
            inDimension = (int) (getMinScaleFactor(context) * inDimension);
            // When the two factors differ by less than 0.15, the horizontal factor is used
            // instead. On 1280x800 (1.0 and 1.11), 100 stays 100 here but becomes 111 in
            // scaleDimensionAlt.
            if (Math.abs(getScaleFactor(context) - getAltScaleFactor(context)) < 0.15) {
                inDimension = (int) (getScaleFactor(context) * defaultDimension);
            }
            // a non-zero size never scales down to zero
            if (inDimension == 0 && defaultDimension != 0) {
                // The sign is kept: a positive input that truncated to 0 becomes 1, and a negative
                // one becomes -1.
                if (defaultDimension > 0) {
                    inDimension = 1;
                } else {
                    inDimension = -1;
                }
            }
            outDimension = inDimension;
        }
        return outDimension;
    }

    public static int scaleDimension(Context context, int inDimension) {
        return scaleDimension(context, inDimension, true);
    }

    public static int scaleHorizontalCompat(android.view.View view, int inDimension) {
        return scaleHorizontal(view, inDimension);
    }

    public static int scaleDimensionCompat(Context context, int inDimension, boolean autoFit) {
        return scaleDimension(context, inDimension, autoFit);
    }

    public static int scaleDimensionAlt(Context context, int inDimension) {
        return scaleDimensionAlt(context, inDimension, true);
    }

    public static int scaleVertical(android.view.View view, int inDimension) {
        boolean autoFit = true;
        if (view instanceof AutoFitView) {
            autoFit = ((AutoFitView) view).isAutoFit();
        }
        return scaleDimensionAlt(view.getContext(), inDimension, autoFit);
    }

    /**
     * Same steps as scaleDimension, except that when the factors are close it uses
     * getAltScaleFactor.
     */
    public static int scaleDimensionAlt(Context context, int inDimension, boolean autoFit) {
        int outDimension = inDimension;
        if (autoFit) {
            int defaultDimension = inDimension;
            inDimension = (int) (getMinScaleFactor(context) * inDimension);
            if (Math.abs(getScaleFactor(context) - getAltScaleFactor(context)) < 0.15) {
                inDimension = (int) (getAltScaleFactor(context) * defaultDimension);
            }
            if (inDimension == 0 && defaultDimension != 0) {
                if (defaultDimension > 0) {
                    inDimension = 1;
                } else {
                    inDimension = -1;
                }
            }
            outDimension = inDimension;
        }
        return outDimension;
    }

    /**
     * Rewrites the given params in place and returns that same object, which the views'
     * setLayoutParams then pass to their superclass. WRAP_CONTENT and MATCH_PARENT sizes are left
     * unchanged.
     */
    public static ViewGroup.LayoutParams scaleLayoutParams(android.view.View view,
                                                           ViewGroup.LayoutParams layoutParams) {
        boolean autoFit = true;
        if (view instanceof AutoFitView) {
            autoFit = ((AutoFitView) view).isAutoFit();
        }
        if (autoFit) {
            // Margins are scaled only for MarginLayoutParams: left and right use the horizontal
            // rule, and top and bottom use the vertical rule.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = scaleHorizontalCompat(
                        view,
                        ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin);
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = scaleHorizontalCompat(
                        view,
                        ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = scaleVertical(
                        view,
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin);
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = scaleVertical(
                        view,
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin);
            }
            // square views keep their shape: the height is then scaled like the width
            boolean widthAltForHeight = false;
            if ((layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                    && (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)) {
                // The width and height are compared before the width is rescaled, so a 200x200
                // view on 1280x800 stays 200x200 instead of 200x222. If the width is WRAP_CONTENT
                // or MATCH_PARENT, the height follows the vertical rule.
                widthAltForHeight = (layoutParams.width == layoutParams.height);
                layoutParams.width = scaleHorizontalCompat(view,
                        layoutParams.width);
            }
            if ((layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
                    && (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)) {
                if (widthAltForHeight) {
                    layoutParams.height = scaleHorizontalCompat(view,
                            layoutParams.height);
                } else {
                    layoutParams.height = scaleVertical(view,
                            layoutParams.height);
                }
            }
        }
        return layoutParams;
    }


    public static boolean readAutoFitAttr(Context context, AttributeSet attrs) {
        boolean autoFit = true;
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.AUTO_FIT);
        // A missing attribute means true. The TypedArray must be recycled after reading.
        autoFit = styledAttrs.getBoolean(R.styleable.AUTO_FIT_autoFit, true);
        styledAttrs.recycle();
        return autoFit;

    }

    /**
     * Works like readAutoFitAttr, but reads autoFitXY from the ImageView styleable, which also
     * defaults to true.
     */
    public static boolean readImageViewAutoFitAttr(Context context, AttributeSet attrs) {
        boolean autoFit = true;
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.ImageView);
        autoFit = styledAttrs.getBoolean(
                R.styleable.ImageView_autoFitXY, true);
        styledAttrs.recycle();
        return autoFit;
    }


    public static Typeface getAutoFitTypeface(Context context) {

        return null;
    }


    /**
     * Both dimensions are fetched together when either is still zero, and returnHeight picks which
     * one to return. The pair follows the orientation at the time of the read, but the scale
     * factors take the max and min of the pair, so that orientation does not change them.
     */
    public static int getScreenDimension(Context context, boolean returnHeight) {
        if (screenWidth * screenHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return returnHeight ? screenHeight : screenWidth;
    }


}
