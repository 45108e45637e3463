/*
 * Callback base class whose empty onSuccess receives the finished file from HttpHelper's listener
 * download.
 */
package com.callevik.i111111l.download;

import java.io.File;

/**
 * Told when a download has been written to its file; override what you need.
 */
public class DownloadListenerAdapter {

    public void onSuccess(File file) {
    }
}
