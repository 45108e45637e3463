/*
 * Shows an information text in a one-button dialog and keeps no state of its own.
 */
package com.video.family.player.dialog;

import android.content.Context;

/**
 * An information text with one button.
 */
public class InfoDialog extends NetworkDialog {

    public InfoDialog(Context context) {
        super(context);
    }

    /**
     * Replaces the text through setMessage and does not show the dialog.
     */
    public void setContent(String content) {
        setMessage(content);
    }
}
