/*
 * Callback surface of the player view. Per their own comments, onSeekRequested and onSeekFinished
 * carry info and error codes rather than seek positions. onPlayerStateChanged means prepared, and
 * onPlayerStop means completion.
 */
package com.video.family.video.controller;

import android.view.MotionEvent;

import com.video.family.video.player.MediaPlayer;

/**
 * What the player view tells its controllers: attach and detach, the player's callbacks, and
 * touches.
 */
public interface PlaybackController {

    void onAttach();

    void onDetach();

    /** The player has prepared a stream. */
    void onPlayerStateChanged(MediaPlayer mp);

    /**
     * The string key selects a controller, matching the keys ControllerGroup files its controllers
     * under.
     */
    void hideController(String key);

    /** The player reports info (what, extra). */
    boolean onSeekRequested(MediaPlayer mp, int what, int extra);

    /** The player reports an error (what, extra). */
    boolean onSeekFinished(MediaPlayer mp, int what, int extra);

    /** Playback reached the end. */
    void onPlayerStop(MediaPlayer mp);

    void onProgressChanged(MediaPlayer mp, int percent);

    void onSeekComplete(MediaPlayer mp);

    /** The player was released. */
    void onDestroy();

    boolean onTouchEvent(MotionEvent ev);
}
