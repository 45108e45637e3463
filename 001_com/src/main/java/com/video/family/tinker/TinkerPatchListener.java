package com.video.family.tinker;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import java.io.File;

/**
 * Each override calls the superclass first, then reports the outcome through TinkerReport.
 */
public class TinkerPatchListener extends com.tencent.tinker.lib.i11111l.i111111l_2 {
    public TinkerPatchListener(Context context) {
        super(context);
    }

    @Override
    public void i111111l(File patchFile, int result) {
        super.i111111l(patchFile, result);
        TinkerReport.reportLoadReceiveFail(result);
    }

    @Override
    public void i111111l(File patchFile, int result, long startTime) {
        super.i111111l(patchFile, result, startTime);
        switch (result) {
            // Only result 0 is reported as success; other results are not reported by this method.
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
                // reportIdleRetry is sent only when this check returns true.
                if (com.tencent.tinker.lib.i11111ll.i11111l1.i111111l(TinkerPatchListener.this.i111111l).i111111l()) {
                    TinkerReport.reportIdleRetry();
                }
                // Returning false unregisters the handler, so the check runs at most once per
                // call.
                return false;
            }
        });
    }

    @Override
    public void i111111l(Throwable t, int errorCode) {
        super.i111111l(t, errorCode);
        TinkerReport.reportLoadException(t, errorCode);
    }

    @Override
    public void i11111il(File patchFile, int inputSize) {
        super.i11111il(patchFile, inputSize);
        TinkerReport.reportLoadCheckFail(inputSize);
    }

    @Override
    public void i111111l(File dexFiles, int total, boolean longTime) {
        super.i111111l(dexFiles, total, longTime);
        TinkerReport.reportLoadFileNotFound(total);
    }

    @Override
    public void i11111l1(File patchFile, int inputSize) {
        super.i11111l1(patchFile, inputSize);
        TinkerReport.reportLoadMd5Mismatch(inputSize);
    }

    @Override
    public void i111111l(String path, String md5, File destFile) {
        super.i111111l(path, md5, destFile);
        TinkerReport.reportLoadInfoCorrupted();
    }

    @Override
    public void i111111l(int errorCode, Throwable t) {
        super.i111111l(errorCode, t);
        TinkerReport.reportLoadInterpret(errorCode, t);
    }

    @Override
    public void i111111l(String fileName, String oldName, File destFile, String rawFile) {
        // Only delegates; nothing is reported for this callback.
        super.i111111l(fileName, oldName, destFile, rawFile);
    }
}
