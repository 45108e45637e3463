/*
 * Playback contract shared by player engines and the views hosting them. A caller sets a surface
 * and decoder, gives a source through setDataSource or setDataSourceWithOptions, then drives
 * start, pause, seekTo, stop, reset and release. Results come back through the nested one-method
 * listener interfaces, each registered by its own setter. Positions and durations are longs, while
 * video size and buffer percentage are ints.
 */
package com.video.family.video.player;

import android.arch.SurfaceView;
import android.view.View;

import com.video.family.base.ResultCallback;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.MediaInfo;

/**
 * A player drawing into a SurfaceView, and the view that hosts one.
 */
public interface MediaPlayer {

    View getView();

    void setSurfaceView(SurfaceView surfaceView);

    void setDecodeType(int type);

    int getDecodeType();

    int getVideoWidth();

    int getVideoHeight();

    MediaInfo getMediaInfo();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    /**
     * Reports through a ResultCallback of Boolean instead of returning, so the caller learns the
     * outcome only when the callback runs.
     */
    void releaseWithCallback(ResultCallback<Boolean> callback);

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    /**
     * The plain form takes no options; use setDataSourceWithOptions to start from a position.
     */
    void setDataSource(String url);

    /**
     * options: "startPosition", the position in ms to play from.
     */
    void setDataSourceWithOptions(String url, HashMap<String, String> options);

    void setVideoSize(int width, int height);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    void setOnBufferingUpdateListener(OnBufferingListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnBackListener(OnBackListener listener);

    interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * onError and onInfo return a boolean flag for whether the event was handled, in the
         * manner of Android's own player listeners.
         */
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    interface OnBufferingListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    /** Told when the player is released. */
    interface OnBackListener {
        boolean onBack();
    }

    interface OnPlayerEventListener {
    }
}
