/*
 * Shows a full-screen exit prompt with confirm, cancel and setting buttons, and fills its ad area
 * from one of two ad SDKs plus a banner image. showAds opens the dialog, tries the Rxtk controller
 * path, falls back to HiAdView, then loads the next BannerManager item into adsImage. The three ad
 * views (adsImage, adsContainer and adView) share one slot, and each path toggles their visibility
 * so that one of them is shown. A click on any button dismisses the dialog and reports the clicked
 * view id to the callback.
 */
package com.video.family.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmeren.hisdk.HiAdView;
import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.R;
import com.video.family.base.ResultCallback;
import com.video.family.banner.BannerItem;
import com.video.family.banner.BannerManager;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;

import java.util.Map;

import net.gagglez.ads.Callback;
import net.gagglez.ads.Controller;
import net.gagglez.ads.Rxtk;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private View confirmButton;
    private ImageView adsImage;

    private ViewGroup adsContainer;
    private HiAdView adView;

    /**
     * Receives the id of the clicked button (R.id.exit_confirm, exit_cancel or exit_setting). It
     * may stay null, in which case a click only dismisses the dialog.
     */
    private ResultCallback<Integer> callback;

    public ExitDialog(Context context) {
        super(context, R.style.exit_dialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_exit, null);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton = view.findViewById(R.id.exit_confirm);
        adsImage = view.findViewById(R.id.ads_img);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.exit_cancel).setOnClickListener(this);
        view.findViewById(R.id.exit_setting).setOnClickListener(this);

        adsContainer = view.findViewById(R.id.ads_container);
        adView = view.findViewById(R.id.ad_view);
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    /**
     * Use this instead of show(): it shows the dialog, puts focus on the confirm button, then
     * fills the ad slot.
     */
    public void showAds(Activity activity) {
        show();
        confirmButton.requestFocus();
        // Fall back to the Shafa ad when the XiaoYu ad is not shown
        if(!loadXiaoYuAd(activity)) {
            loadShafaAd();
        }
        BannerItem item = BannerManager.getInstance().nextBanner(getContext());

        // With no banner the image is hidden; otherwise Glide loads it into adsImage, which keeps
        // whatever visibility an ad path gave it.
        if (item == null) {
            adsImage.setVisibility(View.GONE);
        } else {
            Glide.with(getContext()).load(item.img)
                    .apply(BannerManager.getInstance().imageOptions).into(adsImage);
        }
    }

    /**
     * Returns true once the Rxtk SDK hands back a controller, which can only happen when the
     * showXiaoYu preference is true (default false). On success the container becomes the only
     * visible ad view, container clicks are forwarded to controller.click(), and a "xiaoyu"
     * analytics event tagged type=exit is sent. A Throwable raised before a controller is obtained
     * leaves the result false, so showAds falls back.
     */
    private boolean loadXiaoYuAd(final Activity activity) {
        boolean shown = false;
        if(PrefsHelper.getBoolean(getContext(), "showXiaoYu", false)) {
            try {
                final Controller controller = Rxtk.getInstance().getAdvert(activity, adsContainer, 30, new Callback() {
                    @Override
                    public void onCallback(int code) {
                        Logger.i("kylog", "callback:" + code);
                    }
                });
                Logger.i("kylog", "controller:" + controller);
                if (controller != null) {
                    shown = true;
                    controller.show();
                    adsImage.setVisibility(View.GONE);

                    adView.setVisibility(View.GONE);
                    adsContainer.setVisibility(View.VISIBLE);
                    adsContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.i("kylog", "onClick:" + controller);
                            controller.click();
                        }
                    });

                    Map<String, String> map = AppUtils.addDeviceInfo(getContext(), null);
                    map.put("type", "exit");
                    MobclickAgent.onEvent(getContext(), "xiaoyu", map);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return shown;
    }

    /**
     * Runs only when showShafa is true, which is the default. It returns true as soon as
     * adView.start does not throw, before any ad has started. The listener then decides
     * visibility: onAdsStarted shows adView alone and logs a "shafa_sdk" event, while onAdsError
     * brings adsImage back.
     */
    private boolean loadShafaAd() {

        if(PrefsHelper.getBoolean(getContext(), "showShafa", true)) {
            adsContainer.setVisibility(View.GONE);
            try {
                adView.start(2, new HiAdView.Listener() {
                    @Override
                    public void onAdsStarted(HiAdView adView) {
                        Logger.i("test", "exit ads start");
                        adsImage.setVisibility(View.GONE);

                        adsContainer.setVisibility(View.GONE);
                        // Qualified with ExitDialog.this because the listener parameter named
                        // adView shadows the field.
                        ExitDialog.this.adView.setVisibility(View.VISIBLE);

                        Map<String, String> map = AppUtils.addDeviceInfo(getContext(), null);
                        map.put("type", "exit");
                        MobclickAgent.onEvent(getContext(), "shafa_sdk", map);
                    }

                    @Override
                    public void onAdsLoaded(HiAdView adView) {
                        Logger.i("test", "exit ads load");
                    }

                    @Override
                    public void onAdsCompleted(HiAdView adView) {

                    }

                    @Override
                    public void onAdsError(HiAdView adView, String errorMessage) {
                        Logger.i("test", "exit ads error");
                        adsImage.setVisibility(View.VISIBLE);

                        adsContainer.setVisibility(View.GONE);
                        ExitDialog.this.adView.setVisibility(View.GONE);
                    }
                });
                return true;
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
        return false;
    }

    /**
     * Dismisses first, then passes the clicked view's id so the caller can tell confirm, cancel
     * and setting apart.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onResult(v.getId());
        }
    }
}
