/*
 * A plain event object with one public text field and no behaviour.
 */
package com.video.family.event;

/**
 * No channel list could be loaded; message says why when the network is up.
 */
public class ChannelListEvent {
    public String message;
}
