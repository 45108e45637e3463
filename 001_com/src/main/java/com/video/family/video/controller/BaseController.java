/*
 * Gives a default Controller on which concrete controllers can build. It keeps the host, a context
 * taken from the host's root view, and a visible flag. show and hide only flip that flag and log.
 * While the controller is showing, it consumes key-up and generic motion events. It never consumes
 * key-down or touch events, never claims seek requests, and ignores player callbacks.
 */
package com.video.family.video.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.callevik.util.Logger;
import com.video.family.video.player.MediaPlayer;

public class BaseController implements Controller {

    protected ControllerHost host;

    protected View rootView;

    protected Context context;

    /**
     * Set only by show and hide; isShowing reports this flag and nothing more.
     */
    protected boolean visible;

    /**
     * The host and its root view must already exist, because the context is read once here and
     * never refreshed.
     */
    public BaseController(ControllerHost host) {
        this.host = host;
        this.context = this.host.getRoot().getContext();
    }

    @Override
    public void show() {
        visible = true;
        Logger.log("show:" + getClass().getSimpleName());
    }

    @Override
    public void hide() {
        Logger.log("hide:" + getClass().getSimpleName());
        visible = false;
    }

    /**
     * By default every controller agrees to be hidden by a group's hideAll.
     */
    @Override
    public boolean canHide() {
        return true;
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    @Override
    public void onAttach() {
        Logger.log("onAttach");
    }

    @Override
    public void onDetach() {
        Logger.log("onDetach");
    }

    /**
     * A visible controller swallows key-up events, while hidden ones let them pass to the next
     * handler.
     */
    @Override
    public boolean onKeyUp(KeyEvent ev) {
        return isShowing();
    }

    @Override
    public boolean onKeyDown(KeyEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        return isShowing();
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer mp) {

    }

    /**
     * Returning false means the seek is not claimed.
     */
    @Override
    public boolean onSeekRequested(MediaPlayer mp, int position, int percent) {
        return false;
    }

    @Override
    public boolean onSeekFinished(MediaPlayer mp, int position, int percent) {
        return false;
    }

    @Override
    public void onProgressChanged(MediaPlayer mp, int position) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onPlayerStop(MediaPlayer mp) {

    }

    @Override
    public void onDestroy() {

    }
}
