/*
 * Shows a shop channel in a one-button dialog, using only the name from the channel info, which
 * must not be null.
 */
package com.video.family.player.dialog;

import android.content.Context;

import com.video.family.util.ServiceManager;

/**
 * Tells of a shop channel, by its name.
 */
public class ShopDialog extends NetworkDialog {

    public ShopDialog(Context context, ServiceManager.ChannelInfo info) {
        super(context);
        setMessage(info.name);
    }
}
