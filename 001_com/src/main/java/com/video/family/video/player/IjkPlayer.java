/*
 * Plays video through ijkplayer. It uses the native IjkMediaPlayer when decodeType is 0 or 2 and
 * the platform-backed AndroidMediaPlayer otherwise. Calls that drive the decoder are queued on one
 * single-thread executor, so setDataSource, start, pause, seekTo and reset run in the order they
 * were issued; getters read state on the caller's thread. A source opens only once the surface is
 * ready. setDataSource creates or resets the decoder, reapplies options and prepares
 * asynchronously. onPrepared then starts playback, resumes lastPosition and notifies the caller.
 * The state enum gates start, pause, seeks and position reads until preparation ends.
 */
package com.video.family.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.base.ApplicationLike;
import com.video.family.base.ResultCallback;
import com.video.family.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaCodecInfo;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

/**
 * Description: 使用ijkplayer内核；
 */

public class IjkPlayer extends BasePlayer implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    private IMediaPlayer mediaPlayer;
    /**
     * One worker thread serialises all decoder work; a release issued from the main thread joins
     * the same queue behind any pending setDataSource.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by onError and cleared by onPrepared; while set, completion callbacks are swallowed, so
     * an error is not followed by a reported end of playback.
     */
    boolean errorOccurred = false;

    /**
     * Ordinal order matters: error < release < preparing < preapred. Each "ordinal() >= preapred"
     * check below therefore passes only in preapred.
     */
    private enum PlayerState {
        error, release, preparing, preapred;
    }

    private PlayerState state = PlayerState.release;

    public IjkPlayer(Context context, int decodeType) {
        super(context);
        this.decodeType = decodeType;
        // Native libraries are loaded once per process, so building more players does not reload
        // them.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Create Player
     */
    public void createPlayer() {
        Log.i("Player.IjkPlayer", "--createPlayer--");
        // Decode types 0 and 2 both use the native player, and 0 also turns on hardware codecs in
        // configurePlayer; any other value uses the platform player.
        if (decodeType == 2 || decodeType == 0) {
            mediaPlayer = new IjkMediaPlayer();
        } else {
            mediaPlayer = new AndroidMediaPlayer();
        }
        configurePlayer();
    }

    /**
     * Runs for a fresh player and again after each reset in setDataSource, so every source gets the
     * same options and listeners.
     */
    private void configurePlayer() {
        IjkMediaPlayer realplayer = null;
        // The option block applies only to the native player; an AndroidMediaPlayer gets just the
        // listeners and display below.
        if (mediaPlayer instanceof IjkMediaPlayer) {
            realplayer = ((IjkMediaPlayer) mediaPlayer);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);
            // A value of 0 keeps the decoder from starting by itself after preparing, because
            // onPrepared calls start on its own.
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 32);

            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", -1);
            // Hardware decoder choice goes through CodecSelector, which may return null to keep
            // the library's own choice.
            realplayer.setOnMediaCodecSelectListener(CodecSelector.INSTANCE);
            if (decodeType == 0) {//硬件解码
                realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
                realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            }
        }
        // RTSP sources get TCP transport and an unlimited buffer; the check reads the videoPath
        // field, which setDataSource assigns before this runs.
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("rtsp:") && mediaPlayer instanceof IjkMediaPlayer) {
            realplayer = ((IjkMediaPlayer) mediaPlayer);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "rtsp_transport", "tcp");
            realplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "rtsp_flags", "prefer_tcp");
        }


        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // The display is attached only while the surface is valid; otherwise the decoder gets no
        // output target here.
        if (surfaceView.getHolder().getSurface().isValid()) {
            Logger.debug("Player.IjkPlayer", "setDisplay holder");
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
    }

    @Override
    public MediaInfo getMediaInfo() {
        // Reads the field once, so the null check and the call use the same object even if the
        // worker thread releases it in between.
        IMediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            return mediaPlayer.getMediaInfo();
        }
        return null;
    }

    @Override
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Dropped silently when not prepared; onPrepared queues its own start, so an early
                // call is not needed.
                if (mediaPlayer != null && state.ordinal() >= PlayerState.preapred.ordinal()) {
                    try {
                        Log.i("Player.IjkPlayer", "--start--");
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void stop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("Player.IjkPlayer", "--stop--");
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        releaseWithCallback(null);
    }

    @Override
    public void releaseWithCallback(final ResultCallback<Boolean> callback) {
        // From the main thread the release is queued behind pending decoder work, and the callback
        // fires later on the worker. From any other thread, the worker included, it runs at once
        // on that thread, and the callback fires before this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    releasePlayer();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
        } else {
            releasePlayer();
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    @Override
    public void reset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        // Clearing videoPath stops surfaceCreated from replaying the old source,
                        // and the release state blocks start, pause and seeks until the next
                        // prepare.
                        videoPath = null;
                        state = PlayerState.release;
                        mediaPlayer.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void releasePlayer() {
        try {
            Log.i("Player.IjkPlayer", "--release--" + Thread.currentThread());
            if (mediaPlayer != null) {
                // The back listener is told while mediaPlayer is still set, before the decoder is
                // freed.
                state = PlayerState.release;
                if (onReleaseListener != null) {
                    onReleaseListener.onBack();
                }
                mediaPlayer.release();
                // Nulling the field makes the next setDataSource build a new decoder, which is how
                // a decode type change takes effect; bufferPercent goes back to 0 for the next
                // source.
                mediaPlayer = null;
                bufferPercent = 0;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    public void pause() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("Player.IjkPlayer", "--pause--");
                if (mediaPlayer != null && state.ordinal() >= PlayerState.preapred.ordinal()) {
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void seekTo(final long timeMs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("Player.IjkPlayer", "--seekTo:" + timeMs);
                // Seeks need a positive duration, so while getDuration reads 0 or -1 any seek is
                // dropped.
                if (mediaPlayer != null && getDuration() > 0) {
                    if (state.ordinal() >= PlayerState.preapred.ordinal()) {
                        mediaPlayer.seekTo(timeMs);
                    }
                }
            }
        });
    }


    @Override
    public void setDataSource(final String videoPath) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("Player.IjkPlayer", "mIsCreate:" + surfaceReady + ",decode:" + decodeType + ",sitVideoPath:" + videoPath);
                IjkPlayer.this.videoPath = videoPath;
                // Without a surface only the path is stored; surfaceCreated calls back in with it
                // later.
                if (!TextUtils.isEmpty(videoPath) && surfaceReady) {
                    // Zero here makes getDuration query the new source rather than return the
                    // previous one's cached value.
                    duration = 0;
                    try {
                        if (mediaPlayer == null) {
                            createPlayer();
                        } else {
                            // An existing decoder is reset rather than rebuilt, so it keeps its
                            // type until a release clears it.
                            mediaPlayer.reset();
                            configurePlayer();
                        }
                        mediaPlayer.setDataSource(surfaceView.getContext(), Uri.parse(videoPath), null);
                        mediaPlayer.prepareAsync();
                        // The state becomes preparing only after prepareAsync is issued; an
                        // exception above is only logged and leaves the previous state.
                        state = PlayerState.preparing;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void setDataSourceWithOptions(String videoPath, HashMap<String, String> map) {
        // Any position saved by surfaceDestroyed is discarded first; a startPosition entry in ms
        // replaces it, and an unparsable value leaves 0, so playback starts at the beginning.
        lastPosition = 0;
        if (map.containsKey("startPosition")) {
            try {
                lastPosition = Long.parseLong(map.get("startPosition"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setDataSource(videoPath);
    }

    @Override
    public long getCurrentPosition() {
        try {
            // Returns 0 whenever the decoder is missing or not prepared, including after an error.
            if (mediaPlayer != null && state.ordinal() >= PlayerState.preapred.ordinal()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public long getDuration() {
        // Caches the first positive duration. A result of 0 or less is stored as -1 and queried
        // again on the next call, so an early or unknown length does not stick.
        if (duration <= 0) {
            try {
                IMediaPlayer mediaPlayer = this.mediaPlayer;
                if (mediaPlayer != null && state.ordinal() >= PlayerState.preapred.ordinal()) {
                    duration = mediaPlayer.getDuration();
                    if (duration <= 0) {
                        duration = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    // ***************************************************************
    // 各种回调接口
    // ***************************************************************
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Stored even without a listener, so getBufferPercentage can report it.
        bufferPercent = percent;
        if (onBufferingListener != null) {
            onBufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.i("Player.IjkPlayer", "onCompletion");
        // Completion is reported only for a prepared player with no error since the last prepare.
        if (onCompletionListener != null && !errorOccurred && state.ordinal() >= PlayerState.preapred.ordinal()) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.i("Player.IjkPlayer", "onError:(" + what + "," + extra + ")");
        errorOccurred = true;
        if (onErrorListener != null) {
            onErrorListener.onError(this, what, extra);
        }
        // The error state is set after the caller's listener runs, so that listener still sees the
        // previous state; returning true tells the decoder the error was handled.
        state = PlayerState.error;
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Logger.debug("Player.IjkPlayer", "onInfo:" + what);
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
        // Returning false leaves info events unconsumed; the listener's own return value is
        // ignored.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.i("Player.IjkPlayer", "--------onPrepared--------:" + mp.getMediaInfo().mVideoDecoder + ",mLastPostion:" + lastPosition);
        // The state must reach preapred before start and seekTo are queued, because their tasks
        // check it when they run.
        state = PlayerState.preapred;
        errorOccurred = false;
        // start and seekTo both go through the executor, so playback starts and then jumps. A
        // lastPosition of 30000 on a 60000 ms source queues a seek to 30000; with 90000 no seek is
        // queued and playback stays at the start.
        start();
        if (lastPosition > 0) {
            Log.e("Player.IjkPlayer", "onPreparedTest:" + lastPosition + ",duration:" + getDuration());

            if (lastPosition < getDuration()) {
                seekTo(lastPosition);
            }
            // Cleared so a later prepare of another source does not reuse this position.
            lastPosition = 0;
        }

        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.i("Player.IjkPlayer", "onSeekComplete");
        if (onSeekListener != null) {
            onSeekListener.onSeekComplete(this);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        Log.i("Player.IjkPlayer", "onVideoSizeChanged:(" + width + "," + height + "),(" + sarNum + "," + sarDen + ")");
        videoWidth = width;
        videoHeight = height;
        // The reported size is kept for getVideoWidth and getVideoHeight and then used to lay out
        // the surface.
        setVideoSize(width, height);
    }


    public static class CodecSelector implements IjkMediaPlayer.OnMediaCodecSelectListener {
        public static final CodecSelector INSTANCE = new CodecSelector();

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            // Returning null from any of these early exits leaves codec choice to the library.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                return null;

            if (TextUtils.isEmpty(mimeType))
                return null;

            Log.i("Player.IjkPlayer", String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType, profile, level));
            ArrayList<IjkMediaCodecInfo> candidateCodecList = new ArrayList<IjkMediaCodecInfo>();
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                Log.i("Player.IjkPlayer", String.format(Locale.US, "  found codec: %s", codecInfo.getName()));
                // Only decoders are candidates; encoders and codecs that list no types are
                // skipped.
                if (codecInfo.isEncoder())
                    continue;

                String[] types = codecInfo.getSupportedTypes();
                if (types == null) {
                    continue;
                }

                for (String type : types) {
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }

                    Log.i("Player.IjkPlayer", String.format(Locale.US, "    mime: %s", type));
                    // MIME types match ignoring case, and setupCandidate can still return null to
                    // exclude a codec.
                    if (type.equalsIgnoreCase(mimeType)) {
                        IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(codecInfo, mimeType);
                        if (candidate != null) {
                            candidateCodecList.add(candidate);
                            Log.i("Player.IjkPlayer", String.format(Locale.US, "candidate codec: %s rank=%d", codecInfo.getName(), candidate.mRank));
                            candidate.dumpProfileLevels(mimeType);
                        }
                    }
                }
            }

            if (candidateCodecList.isEmpty()) {
                // fallback to default logic
                return null;
            }

            IjkMediaCodecInfo bestCodec = candidateCodecList.get(0);

            for (IjkMediaCodecInfo codec : candidateCodecList) {
                // Strict greater-than keeps the earliest listed codec when ranks tie.
                if (codec.mRank > bestCodec.mRank) {
                    // set as best if rank is high
                    bestCodec = codec;
                }
            }

            // A best rank below 600 is treated as unusable, and the library decides instead.
            if (bestCodec.mRank < 600) {
                Log.w("Player.IjkPlayer", String.format(Locale.US, "unaccetable codec: %s", bestCodec.mCodecInfo.getName()));
                // fallback to default logic
                return null;
            }

            Log.i("Player.IjkPlayer", String.format(Locale.US, "selected codec: %s rank=%d", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
            HashMap<String, String> params = new HashMap<>();
            params.put("codec", bestCodec.mCodecInfo.getName());
            // The chosen codec name is sent as an analytics event with device details before it is
            // returned.
            MobclickAgent.onEvent(ApplicationLike.mCtx, "player_codec", AppUtils.addDeviceInfo(ApplicationLike.mCtx, params));

            return bestCodec.mCodecInfo.getName();
        }
    }
}
