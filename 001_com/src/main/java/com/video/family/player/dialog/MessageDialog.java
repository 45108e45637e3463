/*
 * Sets the message once at construction, so the dialog is ready to show as soon as it is built.
 */
package com.video.family.player.dialog;

import android.content.Context;

/**
 * A message with one button, such as the feedback upload's result.
 */
public class MessageDialog extends NetworkDialog {

    public MessageDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
