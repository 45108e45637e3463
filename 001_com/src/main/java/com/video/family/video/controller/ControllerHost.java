/*
 * Extends MediaPlayer, so a controller drives playback through the host itself. It also reaches
 * the root view, adds overlay views, and registers the PlaybackController that receives the host's
 * callbacks.
 */
package com.video.family.video.controller;

import android.view.View;
import android.view.ViewGroup;

import com.video.family.video.player.MediaPlayer;

/**
 * The player view as the controllers see it: they play through it and put their views in it.
 */
public interface ControllerHost extends MediaPlayer {

    ViewGroup getRoot();

    void setPlaybackController(PlaybackController controller);

    void addView(View view, ViewGroup.LayoutParams params);

    /** Plays later sources with this decoder, without reloading the current one. */
    void setDecodeTypeNoRestart(int decodeType);
}
