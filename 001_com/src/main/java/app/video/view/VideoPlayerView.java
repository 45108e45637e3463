/*
 * Hosts one active MediaPlayer inside a FrameLayout and passes playback calls to it, creating and
 * caching an IjkPlayer for each decode type. Loading a URL first creates a player if none exists;
 * setPlayer then gives it a new SurfaceView, registers this view for all of its callbacks and
 * inserts its view as the bottom child. Player callbacks are re-sent with this view as the source,
 * both to the listeners set from outside and to the PlaybackController. Changing the decode type
 * stops the current player, swaps in the cached player for the new type and can reload the saved
 * URL at the old position. On decode type 0, a prepare with no video decoder reported or certain
 * error codes switches playback to decode type 1.
 */
package app.video.view;

import android.arch.FrameLayout;
import android.arch.SurfaceView;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callevik.util.Logger;
import com.video.family.R;
import com.video.family.base.ResultCallback;
import com.video.family.util.PrefsHelper;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.controller.PlaybackController;
import com.video.family.video.player.IjkPlayer;
import com.video.family.video.player.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.MediaInfo;

/**
 * Serves as both the player seen by callers and the ControllerHost, so controllers and listeners
 * get this view, not the IjkPlayer underneath.
 */
public class VideoPlayerView extends FrameLayout implements ControllerHost, MediaPlayer.OnBufferingListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBackListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPlayerEventListener {

    protected MediaPlayer.OnInfoListener onInfoListener;
    protected MediaPlayer.OnBackListener onBackListener;
    private final String tag;
    private PlaybackController playbackController;
    private String currentUrl;
    private MediaPlayer mediaPlayer;
    /**
     * 0 and 1 select their own cached player; any other value, including negatives, selects the
     * player built with mode 2.
     */
    private int decodeType;
    /**
     * Each player is built lazily, once per decode type, and reused on later switches, so
     * switching back does not create a new one.
     */
    private MediaPlayer softDecodePlayer, defaultDecodePlayer, otherDecodePlayer;
    private MediaPlayer.OnBufferingListener onBufferingListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    private MediaPlayer.OnPlayerEventListener onPlayerEventListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    // Device models on which decode type 0 uses player type 1 instead
    private static ArrayList<String> softDecodeModels = new ArrayList<>();
    static {
        softDecodeModels.add("BAOFENG_TV+AML_T866");
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKeepScreenOn(true);
        // The value stored under set_default_decode is passed as the fallback when set_decode has
        // not been stored.
        decodeType = PrefsHelper.getInt(context, "set_decode", PrefsHelper.getInt(context, "set_default_decode"));
        tag = getContext().getResources().getString(R.string.tag_video);

    }

    @Override
    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    @Override
    public ViewGroup getRoot() {
        return this;
    }

    /**
     * Can be called again with the same instance; the old view is removed and the player is
     * re-added with a fresh SurfaceView and listeners.
     */
    public void setPlayer(MediaPlayer player) {
        Logger.d(tag,"sitPlayer:" + player);
        // The outgoing player is only detached, not released, because it stays cached for its
        // decode type.
        if (mediaPlayer != null && mediaPlayer.getView() != null && mediaPlayer.getView().getParent() != null) {
            this.removeView(mediaPlayer.getView());
        }
        mediaPlayer = player;

        SurfaceView surfaceView = new SurfaceView(getContext());
        // The SurfaceView must be set before getView is used below, since the player's view is
        // what gets added.
        mediaPlayer.setSurfaceView(surfaceView);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPlayerEventListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBackListener(this);
        mediaPlayer.setOnInfoListener(this);
        // Index 0 places the video below any other children, which draw on top of it.
        if (mediaPlayer != null)
            this.addView(mediaPlayer.getView(), 0);
    }

    /**
     * The controller's attach and detach follow the window lifecycle of this view.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(playbackController != null) {
            playbackController.onAttach();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playbackController != null) {
            playbackController.onDetach();
        }
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaPlayer != null ? mediaPlayer.getMediaInfo() : null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
    }


    @Override
    public void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public void release() {
        Logger.d("release:" + mediaPlayer);
        if (mediaPlayer != null)
            mediaPlayer.release();
        releaseCachedPlayers();
    }

    /** The players kept for the other decode types hold their decoders too. */
    private void releaseCachedPlayers() {
        for (MediaPlayer player : new MediaPlayer[]{defaultDecodePlayer, softDecodePlayer, otherDecodePlayer}) {
            // The active player is normally one of the cached ones, so it is skipped here to avoid
            // releasing it twice.
            if (player != null && player != mediaPlayer) {
                player.release();
            }
        }
    }

    @Override
    public void releaseWithCallback(ResultCallback<Boolean> booleanCallback) {
        Logger.d("release:" + mediaPlayer);
        if (mediaPlayer != null)
            mediaPlayer.releaseWithCallback(booleanCallback);
        releaseCachedPlayers();
    }

    @Override
    public void stop() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public void reset() {
        if (mediaPlayer != null)
            mediaPlayer.reset();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(time);
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (mediaPlayer != null)
            mediaPlayer.setVideoSize(width, height);
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setDecodeType(int decodeType) {
        Logger.d(tag,"sitDecodeType:" + mediaPlayer + ",type:" + decodeType + "," + getDecodeType());
        // With no player yet, nothing changes, not even the stored type; setDecodeTypeNoRestart
        // stores it in that case.
        if (mediaPlayer != null && decodeType != getDecodeType()) {
            Logger.d(tag,"sitDecodeType:" + decodeType);
            HashMap<String, String> options = new HashMap<>();
            options.put("startPosition", String.valueOf(mediaPlayer.getCurrentPosition()));
            applyDecodeType(decodeType);
            setDataSourceWithOptions(currentUrl, options);
        }
    }

    @Override
    public void setDecodeTypeNoRestart(int decodeType) {
        if (mediaPlayer != null && decodeType != getDecodeType()) {
            Logger.d(tag,"justSitDecodeType:" + decodeType);
            applyDecodeType(decodeType);
        }
        this.decodeType = decodeType;
    }

    /**
     * The old player is stopped rather than released so it can be reused when its type is chosen
     * again.
     */
    private void applyDecodeType(int decodeType) {
        this.decodeType = decodeType;
        mediaPlayer.stop();
        MediaPlayer player = createPlayer(decodeType);
        setPlayer(player);
    }

    /**
     * Returns the cached player for the type and builds it on first use.
     */
    private MediaPlayer createPlayer(final int decodeType) {
        Logger.d(tag,"parsePlayer:" + decodeType);
        MediaPlayer player;
        if (decodeType == 0) {
            if (defaultDecodePlayer == null) {
                String model = android.os.Build.MODEL;
                boolean set = false;
                for (String mode : softDecodeModels) {

                    if(model.contains(mode)) {
                        set = true;
                        break;
                    }
                }
                // JELLY_BEAN_MR2 is API 18. Below it, or when the device model contains a listed
                // entry, decode type 0 builds its player with mode 1 instead of 0.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 || set) {
                    defaultDecodePlayer = new IjkPlayer(getContext(), 1);
                } else {
                    defaultDecodePlayer = new IjkPlayer(getContext(), 0);
                }
            }
            player = defaultDecodePlayer;
        } else if (decodeType == 1) {
            if (softDecodePlayer == null) {
                softDecodePlayer = new IjkPlayer(getContext(), 1);
            }
            player = softDecodePlayer;
        }else {
            if (otherDecodePlayer == null) {
                otherDecodePlayer = new IjkPlayer(getContext(), 2);
            }
            player = otherDecodePlayer;
        }
        return player;
    }


    @Override
    public int getDecodeType() {
        return decodeType;
    }

    @Override
    public void setDataSource(String url) {
        this.saveDataSource(url);
        // When the last stream on type 0 reported the avcodec decoder, the same cached type-0
        // player is stopped and re-attached with a new SurfaceView before the URL is set.
        if (decodeType == 0 && getMediaInfo() != null && "avcodec".equals(getMediaInfo().mVideoDecoder)) {
            applyDecodeType(decodeType);
        }
        // Never null here, because saveDataSource creates a player when none exists.
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void setDataSourceWithOptions(String url, HashMap<String, String> options) {
        this.saveDataSource(url);
        if (decodeType == 0 && getMediaInfo() != null && "avcodec".equals(getMediaInfo().mVideoDecoder)) {
            applyDecodeType(decodeType);
        }
        mediaPlayer.setDataSourceWithOptions(url, options);
    }

    /**
     * Creates the player for the stored decode type only when none is active; otherwise the
     * existing player keeps its type.
     */
    private void saveDataSource(String url) {
        if (mediaPlayer == null) {
            MediaPlayer player = createPlayer(decodeType);
            setPlayer(player);
        }
            this.currentUrl = url;
    }


    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.d(tag,"video onPrepared");
        if (decodeType == 0 && getMediaInfo().mVideoDecoder == null) {
            setDecodeType(1);
        } else {
            if(onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if(playbackController != null) {
                playbackController.onPlayerStateChanged(this);
                // The controllers hear of the prepared stream before the loading overlay hides.
                playbackController.hideController("loading");
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        if(this.playbackController != null){
            this.playbackController.onSeekRequested(this, what, extra);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // On type 0 these codes switch to type 1 and reload instead of reporting an error. On type
        // 1 or another type, the same codes go to the error listener and controller.
        if (decodeType == 0 && (what == -10000 || extra == -520)) {
            setDecodeType(1);
        } else {
            if (onErrorListener != null) {
                onErrorListener.onError(this, what, extra);
            }
            if(playbackController != null) {
                playbackController.onSeekFinished(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
        if(playbackController != null) {
            playbackController.onPlayerStop(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        if (onBufferingListener != null) {
            onBufferingListener.onBufferingUpdate(this, percent);
        }
        if(playbackController != null) {
            playbackController.onProgressChanged(this, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
        if(playbackController != null) {
            playbackController.onSeekComplete(this);
        }
    }

    @Override
    public boolean onBack() {
        if (onBackListener != null)
            onBackListener.onBack();
        if(playbackController != null)
            playbackController.onDestroy();
        return false;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingListener onBufferingUpdateListener) {
        onBufferingListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;

    }

    @Override
    public void setOnPlayerEventListener(MediaPlayer.OnPlayerEventListener onPlayerEventListener) {
        this.onPlayerEventListener = onPlayerEventListener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    @Override
    public void setOnBackListener(MediaPlayer.OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * The controller sees each touch first; if it returns true, the short-circuit skips normal
     * dispatch, so child views never get that event.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        if(playbackController != null)
            return playbackController.onTouchEvent(event) || super.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
