package com.video.family.player;

import com.video.family.entity.greendao.LiveChannel;

/**
 * What the channel list asks of the panel that hosts it.
 */
public interface ChannelActionListener {

    /** Loads the channel's programme guide for the day of time. */
    void requestEpg(LiveChannel channel, long time);
}
