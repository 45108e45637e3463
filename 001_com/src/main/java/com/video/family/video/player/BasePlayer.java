/*
 * Shared base for the video players: it binds a SurfaceView, keeps the listeners the caller
 * registers, and sizes the surface to the video. The surface callbacks control when playback can
 * begin. surfaceCreated marks the surface ready and replays any source path that arrived first.
 * surfaceDestroyed clears that flag and keeps the current position in lastPosition so a subclass
 * can resume from it. Subclasses fill in the protected fields and call setVideoSize when the
 * decoder reports a size; it picks a layout from the saved screen preference and broadcasts it
 * over EventBus.
 */
package com.video.family.video.player;

import android.arch.SurfaceView;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.video.family.event.MessageEvent;
import com.video.family.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePlayer implements SurfaceHolder.Callback, MediaPlayer {
    //0 -硬解
    protected int decodeType = 1;
    protected String videoPath;
    protected SurfaceView surfaceView;
    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;
    protected OnInfoListener onInfoListener;
    protected OnBufferingListener onBufferingListener;
    protected OnSeekCompleteListener onSeekListener;
    protected OnPlayerEventListener onPlayerEventListener;
    protected Context context;

    protected int videoWidth;
    protected int videoHeight;
    /**
     * True between surfaceCreated and surfaceDestroyed; a subclass can test it to hold source
     * setup until a surface exists.
     */
    protected boolean surfaceReady;
    /**
     * Position in ms to resume from, set when the surface goes away and read by a subclass once
     * the next source is prepared.
     */
    protected long lastPosition;
    protected long duration = -1;//毫秒
    protected int bufferPercent = 0;
    protected MediaPlayer.OnBackListener onReleaseListener;


    public BasePlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setSurfaceView(SurfaceView surfcaceView) {
        // Registers this object as the holder callback, so the surface lifecycle methods below
        // fire for this view; set the view before a source or size arrives, since later methods
        // dereference surfaceView.
        this.surfaceView = surfcaceView;
        surfaceView.getHolder().addCallback(this);
        this.surfaceView.getHolder().setFormat(PixelFormat.RGBX_8888);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("Player.BasePlayer", "surfaceCreated");
        surfaceReady = true;
        if (!TextUtils.isEmpty(videoPath)) {//setDataSource()在surfaceCreated()前面被调用；
            setDataSource(videoPath);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("Player.BasePlayer", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("Player.BasePlayer", "surfaceDestroyed");
        surfaceReady = false;
        // Saved so playback can continue from this point once the surface comes back.
        lastPosition = this.getCurrentPosition();
    }

    @Override
    public void setDecodeType(int type) {
        // Only a real change releases the player, so the next setDataSource builds one for the new
        // decode type.
        if (decodeType != type) {

            Log.i("Player.BasePlayer", "sitDecodeType:"+type);
            this.decodeType = type;
            release();
        }
    }


    @Override
    public int getDecodeType() {
        return decodeType;
    }

    @Override
    public View getView() {
        return surfaceView;
    }


    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }


    /**
     * Does nothing here; a subclass that owns a decoder overrides it, and setDecodeType depends on
     * that override to drop the old decoder.
     */
    @Override
    public void release() {

    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingListener l) {
        onBufferingListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekListener = l;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener l) {
        this.onPlayerEventListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    @Override
    public void setOnBackListener(OnBackListener l) {
        onReleaseListener = l;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        Log.i("Player.BasePlayer", "setVideoSize:(" + videoWidth + "," + videoHeight + ")");
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        ViewGroup rootView = (ViewGroup) surfaceView.getParent();
        // Without a parent or a known video size there is nothing to fit against, so the surface
        // fills its container.
        if (rootView == null || videoWidth <= 0 || videoHeight <= 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {

            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
            }

            //输出分辨率改变
            switch (PrefsHelper.getInt(surfaceView.getContext(), "set_screen")) {
                // The saved "set_screen" preference picks the mode; 0 stretches to fill whatever
                // the video shape.
                case 0: {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                }
                // Mode 1 keeps the full height and makes the width four thirds of the parent
                // height, e.g. a 1920x1080 parent gives 1080*4/3 = 1440 px wide.
                case 1: {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.width = rootView.getHeight() * 4 / 3;
                    break;
                }
                // Mode 2 keeps the full width and makes the height nine sixteenths of the parent
                // width, e.g. a 1440 px wide parent gives 1440*9/16 = 810 px high.
                case 2: {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = rootView.getWidth() * 9 / 16;
                    break;
                }
                // Mode 3 fits the video's own aspect ratio in the parent. In a 1920x1080 parent
                // (ratio about 1.78), a 1920x800 video (2.4) is wider, so the width fills and the
                // height becomes 1920/2.4 = 800. A 640x480 video (about 1.33) is narrower, so the
                // height fills and the width becomes 1440. Any other preference value leaves the
                // width and height as they were.
                case 3: {
                    float videoRatio = (float) videoWidth / (float) videoHeight;
                    float viewRatio = (float) rootView.getWidth() / (float) rootView.getHeight();
                    if (videoRatio > viewRatio) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = (int) (rootView.getWidth() / videoRatio);
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.width = (int) (rootView.getHeight() * videoRatio);
                    }
                }
            }
        }

        surfaceView.setLayoutParams(layoutParams);
        // Posts the final layout with event code 1034 so EventBus subscribers can follow the
        // surface size.
        EventBus.getDefault().post(new MessageEvent<>(1034, layoutParams));
    }
}
