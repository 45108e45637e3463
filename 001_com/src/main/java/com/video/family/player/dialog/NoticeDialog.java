/*
 * Sets and shows a notice in one call, and each later call replaces the text on the same dialog.
 */
package com.video.family.player.dialog;

import android.content.Context;

/**
 * A notice with one button.
 */
public class NoticeDialog extends NetworkDialog {

    public NoticeDialog(Context context) {
        super(context);
    }

    public void showNotice(String notice) {
        setMessage(notice);
        show();
    }
}
