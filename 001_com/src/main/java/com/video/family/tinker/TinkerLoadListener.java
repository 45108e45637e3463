package com.video.family.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

/**
 * Each override lets the superclass handle the event before reporting it, so the library's
 * handling runs even if reporting fails.
 */
public class TinkerLoadListener extends com.tencent.tinker.lib.i11111l.i11111il {
    public TinkerLoadListener(Context context) {
        super(context);
    }

    @Override
    public void i111111l(Intent startIntent) {
        super.i111111l(startIntent);
        TinkerReport.reportPatchServiceStart();
    }

    @Override
    public void i111111l(File patchDirectory, List<File> successCopiedFileList, Throwable t) {
        super.i111111l(patchDirectory, successCopiedFileList, t);
        // Only the throwable is reported; the directory and copied-file list are dropped.
        TinkerReport.reportPatchDexOptFail(t);
    }

    @Override
    public void i111111l(File dir, Throwable t) {
        super.i111111l(dir, t);
        TinkerReport.reportPatchException(t);
    }

    @Override
    public void i111111l(File dir, String patchVersionFrom, String patchVersionTo) {
        super.i111111l(dir, patchVersionFrom, patchVersionTo);
        TinkerReport.reportPatchInfoCorrupted();
    }

    @Override
    public void i111111l(File dir, int status) {
        super.i111111l(dir, status);
        TinkerReport.reportPatchCheckFail(status);
    }

    @Override
    public void i111111l(File dir, boolean isSuccess, long loadTimes) {
        super.i111111l(dir, isSuccess, loadTimes);
        // loadTimes goes first here, the reverse of this method's parameter order.
        TinkerReport.reportPatchResult(loadTimes, isSuccess);
    }

    @Override
    public void i111111l(File dir, File origin, String msg, int mode) {
        super.i111111l(dir, origin, msg, mode);
        TinkerReport.reportPatchExtractFail(mode);
    }

    @Override
    public void i111111l(File dir, SharePatchInfo patchInfo, String patchVersion) {
        super.i111111l(dir, patchInfo, patchVersion);
        // Reported without the patch version or patch info.
        TinkerReport.reportPatchVersionCheckFail();
    }
}
