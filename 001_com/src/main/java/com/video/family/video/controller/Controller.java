/*
 * Interface for one overlay controller. The key, touch and generic-motion handlers take Android
 * events and return true to claim them, as View handlers do. show, hide and isShowing govern
 * visibility, and onAttach and onDetach bracket the controller's time in the group. The player
 * callbacks mirror PlaybackController's.
 */
package com.video.family.video.controller;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.video.family.video.player.MediaPlayer;

/**
 * Contract for one overlay controller. ControllerGroup keeps several under string keys and
 * forwards input and player callbacks to them.
 */
public interface Controller {

    boolean onKeyUp(KeyEvent ev);

    boolean onKeyDown(KeyEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    boolean onGenericMotionEvent(MotionEvent ev);

    void show();

    void hide();

    /**
     * Returning false keeps the controller visible when ControllerGroup.hideAll gets a non-empty
     * argument.
     */
    boolean canHide();

    boolean isShowing();

    void onAttach();

    void onDetach();

    void onPlayerStop(MediaPlayer mp);

    void onPlayerStateChanged(MediaPlayer mp);

    /**
     * ControllerGroup ignores the returned value from its children and always returns false
     * itself.
     */
    boolean onSeekRequested(MediaPlayer mp, int position, int percent);

    boolean onSeekFinished(MediaPlayer mp, int position, int percent);

    void onProgressChanged(MediaPlayer mp, int position);

    void onSeekComplete(MediaPlayer mp);

    void onDestroy();
}
