/*
 * A text view that shows itself like a toast. makeText styles it and starts it shifted downward.
 * display attaches it either to the activity's decor view or, without an activity, to its own
 * overlay window, then starts the enter animation and schedules hideRunnable after duration ms.
 * hideRunnable fades alpha to 0 over 250 ms, and the view removes itself when that fade ends or is
 * cancelled. The attached flag gates removal, and detaching cancels both animators.
 */
package android.widget.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.AutoFitHelper;
import android.arch.TextView;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;

public class ToastView extends TextView {

    private ObjectAnimator translateAnimator, fadeAnimator;
    private int duration;
    /**
     * Set by the window attach callbacks; removeFromWindow does nothing once this is false, so a
     * second removal is skipped.
     */
    private boolean attached = false;

    public ToastView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // If the fade is running, cancelling it calls removeFromWindow, which returns at once
        // because attached is already false.
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    private void removeFromWindow() {
        try {
            if (getParent() != null && attached) {
                // The decor view is a ViewGroup and can remove the view itself. A view added
                // through WindowManager has a root parent that is not a ViewManager, so it is
                // removed through the window manager.
                if (getParent() instanceof ViewManager) {
                    ((ViewManager) getParent()).removeView(ToastView.this);
                } else {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(ToastView.this);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            fadeAnimator = ViewAnimator.animateProperty(ToastView.this, "alpha", 0, 250, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeFromWindow();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    removeFromWindow();
                }
            });
        }
    };

    /**
     * The delay in ms from display until the fade starts; it includes the enter animation, and if
     * never set it is 0.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show() {
        display(250);
    }

    public void display(int enterDuration) {
        try {
            if (getContext() instanceof Activity) {
                ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // 80 raw pixels above the bottom here, whereas the window branch uses a fraction
                // of the screen height.
                lp.bottomMargin = 80;

                decorView.addView(this, lp);
            } else {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                // Without an activity there is no activity window to join, so the toast is added
                // as an overlay window of its own.
                lp.format = PixelFormat.TRANSPARENT;
                // Without an activity's token the toast needs an overlay window of its own.
                lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

                // Not focusable, so the toast never takes key input from the app below it.
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.verticalMargin = 0.11f;

                wm.addView(this, lp);
            }
            // Animates translationY back to 0 from the offset makeText set, which slides the toast
            // into place.
            translateAnimator = ViewAnimator.animateProperty(this, "translationY", 0, enterDuration, null);
            postDelayed(hideRunnable, duration);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static ToastView makeText(Context context, CharSequence text, int duration) {
        ToastView tw = new ToastView(context);
        tw.setText(text);
        tw.setGravity(Gravity.CENTER);
        tw.setBackgroundResource(R.drawable.bg_toast);
        tw.setTextSize(24);
        tw.setPadding(20, 10, 20, 10);
        tw.setTextColor(Color.WHITE);
        tw.setDuration(duration);
        // The starting downward offset is 80 scaled by AutoFitHelper; display animates it back to
        // 0.
        tw.setTranslationY(AutoFitHelper.scaleDimensionAlt(context, 80));
        return tw;
    }
}
