/*
 * Reports the stages of loading a patch. Each override first lets Tinker's default load reporter
 * handle the event, then records a matching statistic through TinkerReport. onLoadResult also
 * queues a one-time idle task that asks UpgradePatchRetry to retry a patch and counts the retry
 * when one happens. onLoadPatchVersionChanged only defers to the default reporter and records
 * nothing.
 */
package com.video.family.tinker;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import java.io.File;

public class TinkerPatchListener extends com.tencent.tinker.lib.reporter.DefaultLoadReporter {
    public TinkerPatchListener(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int result) {
        super.onLoadPatchListenerReceiveFail(patchFile, result);
        TinkerReport.reportLoadReceiveFail(result);
    }

    @Override
    public void onLoadResult(File patchFile, int result, long startTime) {
        super.onLoadResult(patchFile, result, startTime);
        // Only result 0 is counted here, as a success with its start time. Every other result is
        // left to the default reporter.
        switch (result) {
            case 0:
                TinkerReport.reportLoadSuccess(startTime);
                break;
            default:
                break;
        }
        Looper.getMainLooper();
        // runs once the main thread is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // context is the field inherited from the default reporter, so the retry uses the
                // same context this listener was built with.
                if (com.tencent.tinker.lib.util.UpgradePatchRetry.getInstance(TinkerPatchListener.this.context).onPatchRetryLoad()) {
                    // The statistic is recorded only when onPatchRetryLoad returns true.
                    TinkerReport.reportIdleRetry();
                }
                // Returning false removes the handler after one run, so each onLoadResult leads to
                // at most one retry check.
                return false;
            }
        });
    }

    @Override
    public void onLoadException(Throwable t, int errorCode) {
        super.onLoadException(t, errorCode);
        TinkerReport.reportLoadException(t, errorCode);
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int inputSize) {
        super.onLoadPackageCheckFail(patchFile, inputSize);
        // Only inputSize is recorded. The patch file itself is not passed on.
        TinkerReport.reportLoadCheckFail(inputSize);
    }

    @Override
    public void onLoadFileNotFound(File dexFiles, int total, boolean longTime) {
        super.onLoadFileNotFound(dexFiles, total, longTime);
        // Only the count in total is recorded. The file and the longTime flag stay with the
        // default reporter.
        TinkerReport.reportLoadFileNotFound(total);
    }

    @Override
    public void onLoadFileMd5Mismatch(File patchFile, int inputSize) {
        super.onLoadFileMd5Mismatch(patchFile, inputSize);
        TinkerReport.reportLoadMd5Mismatch(inputSize);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String path, String md5, File destFile) {
        super.onLoadPatchInfoCorrupted(path, md5, destFile);
        TinkerReport.reportLoadInfoCorrupted();
    }

    @Override
    public void onLoadInterpret(int errorCode, Throwable t) {
        super.onLoadInterpret(errorCode, t);
        TinkerReport.reportLoadInterpret(errorCode, t);
    }

    @Override
    public void onLoadPatchVersionChanged(String fileName, String oldName, File destFile, String rawFile) {
        super.onLoadPatchVersionChanged(fileName, oldName, destFile, rawFile);
    }
}
