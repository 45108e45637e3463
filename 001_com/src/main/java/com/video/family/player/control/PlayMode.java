/*
 * Tells ProgramPanel whether it plays live, time-shifted or played-back streams.
 */
package com.video.family.player.control;

/**
 * Stream kinds. The constants carry no data or behaviour.
 */
public enum PlayMode {

    LIVE, TS, PLAY_BACK

}
