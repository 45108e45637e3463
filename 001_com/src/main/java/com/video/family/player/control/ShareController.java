/*
 * Adds no behaviour of its own: shared channels run entirely on DiyController, and the constructor
 * only passes the host on.
 */
package com.video.family.player.control;

import com.video.family.video.controller.ControllerHost;

/**
 * Adding a shared channel: the box's local page (address and QR code), where the share code is
 * entered, as for a channel of one's own.
 */
public class ShareController extends DiyController {

    public ShareController(ControllerHost host) {
        super(host);
    }
}
