/*
 * Draws rounded-rectangle backgrounds for views and tests whether a view lies fully on screen.
 * createRoundRect and setRoundBackgroundColor build a ShapeDrawable from a RoundRectShape with one
 * radius for all eight corner values. They set it as the background through the setter that fits
 * the API level. isFullyVisible combines the view's own visibility, alpha, window focus and size
 * with the display metrics and isScreenOn.
 */
package com.jalmeren.hisdk.utils;

import com.callevik.util.Logger;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import android.support.annotation.ColorInt;

public class ViewUtil {
    public static final String TAG = "com.jalmeren.hisdk.utils.O000O0O00OO0OOO0OO0";

    // 生成圆角背景
    public static ShapeDrawable createRoundRect(int dr, @ColorInt int color) {
        // The radius is dr divided by 180, in pixels, used for both axes of all four corners. For
        // example, dr 360 gives 2.0.
        float f = (float) dr / (float) 180;
        float[] outerRadii = {f, f, f, f, f, f, f, f};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // A color of 0 selects the default fill, so fully transparent black cannot be requested.
        if (color == 0) {
            shapeDrawable.getPaint().setColor(0xb3000000); //前两为透明度，默认b3
        } else {
            shapeDrawable.getPaint().setColor(color);
        }
        return shapeDrawable;
    }

    /**
     * Always uses the default fill color, since it passes 0 as the color.
     */
    public static void setRoundBackground(View countdownView, int dr) {
        ShapeDrawable drawable = createRoundRect(dr, 0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            countdownView.setBackground(drawable);
        } else {
            countdownView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * @param countdownView    要设置的View
     * @param color            角内部的颜色
     * @param defaultPxHeight 默认高度
     */
    public static void setRoundBackgroundColor(View countdownView, @ColorInt int color, int defaultPxHeight) {
        if (null == countdownView.getLayoutParams()) {
            Logger.error("ViewUtil", "layoutParams为空");
            return;
        }
        int viewHeight = defaultPxHeight;
        // MATCH_PARENT and WRAP_CONTENT are negative, so those views fall back to defaultPxHeight.
        if (countdownView.getLayoutParams().height > 0) {
            viewHeight = countdownView.getLayoutParams().height;
        }

        // Example: a height of 100 px gives a corner radius of 5 px.
        float radius = (float) viewHeight / 20;
        float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
        // The inset makes the shape an outer rounded rectangle minus an inner rectangle. That
        // inner rectangle is set in by radius at left and right and by 0 at top and bottom, so the
        // fill covers two side bands of width radius.
        RectF inset = new RectF(radius, 0, radius, 0);
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, inset, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);


        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL); //设置填充
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            countdownView.setBackground(shapeDrawable);
        } else {
            countdownView.setBackgroundDrawable(shapeDrawable);
        }
    }

    public static boolean isFullyVisible(View view) {
        boolean visible = false;
        View rootView = view;
        if (rootView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int width = rootView.getWidth();
        int height = rootView.getHeight();

        //获取手机屏幕的高宽
        WindowManager wm = (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Below API 30 with no WindowManager the metrics stay at zero, so isRight fails and the
        // method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rootView.getContext().getDisplay().getRealMetrics(displayMetrics);
        } else if (null != wm) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                wm.getDefaultDisplay().getMetrics(displayMetrics);
            }
        }

        boolean isFullyVisible = false;
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        boolean isShow = rootView.isShown(); //判断是否显示 即 是否处在VISIBLE
        boolean hasAlpha = rootView.getAlpha() > 0.001; //判断透明度是否大于0.001，0.001约等于0，也约对人眼不可见
        boolean isScreenOn = isScreenOn(rootView); //判断屏幕是否点亮
        boolean isFocus = rootView.hasWindowFocus(); //判断窗口是否获取到焦点
        boolean isWidth = width > 1;
        boolean isHeight = height > 1;
        boolean isX = location[0] >= 0;
        boolean isY = location[1] >= 0;
        // Example: on a 1080 px wide display, a view 500 px wide at x 600 ends at 1100, so isRight
        // is false and the view counts as not fully visible.
        boolean isRight = displayMetrics.widthPixels >= width + location[0];
        boolean isTop = displayMetrics.heightPixels >= height + location[1];
        if (isShow && hasAlpha && isScreenOn && isFocus && isWidth && isHeight && isX && isY && isRight && isTop) {
            isFullyVisible = true;
        }
        visible = isFullyVisible;
        return visible;
    }

    /**
     * Returns true when the PowerManager is missing or the query throws, so those cases do not
     * block the visibility check.
     */
    public static boolean isScreenOn(View rootView) {
        boolean screenOn = true;
        try {
            PowerManager pm = (PowerManager) rootView.getContext().getSystemService(Context.POWER_SERVICE);
            if (null == pm) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }
        return screenOn;
    }
}
