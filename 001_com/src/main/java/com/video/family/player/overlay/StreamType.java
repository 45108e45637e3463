package com.video.family.player.overlay;

/**
 * Stream kinds. The constants carry no data or behaviour.
 */
public enum StreamType {

    LIVE, TS, PLAY_BACK

}
