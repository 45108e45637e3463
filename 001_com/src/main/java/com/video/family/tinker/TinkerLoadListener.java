/*
 * Reports the stages of applying a patch. Each override first lets Tinker's default patch reporter
 * do its own handling, then records a matching statistic through TinkerReport. Only a subset of
 * each event's arguments goes on to TinkerReport, such as the status, the mode or the throwable,
 * and the directories are dropped.
 */
package com.video.family.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class TinkerLoadListener extends com.tencent.tinker.lib.reporter.DefaultPatchReporter {
    public TinkerLoadListener(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent startIntent) {
        super.onPatchServiceStart(startIntent);
        TinkerReport.reportPatchServiceStart();
    }

    @Override
    public void onPatchDexOptFail(File patchDirectory, List<File> successCopiedFileList, Throwable t) {
        super.onPatchDexOptFail(patchDirectory, successCopiedFileList, t);
        TinkerReport.reportPatchDexOptFail(t);
    }

    @Override
    public void onPatchException(File dir, Throwable t) {
        super.onPatchException(dir, t);
        TinkerReport.reportPatchException(t);
    }

    @Override
    public void onPatchInfoCorrupted(File dir, String patchVersionFrom, String patchVersionTo) {
        super.onPatchInfoCorrupted(dir, patchVersionFrom, patchVersionTo);
        TinkerReport.reportPatchInfoCorrupted();
    }

    @Override
    public void onPatchPackageCheckFail(File dir, int status) {
        super.onPatchPackageCheckFail(dir, status);
        // Only the numeric status is recorded, so failures in different directories with the same
        // status count alike.
        TinkerReport.reportPatchCheckFail(status);
    }

    @Override
    public void onPatchResult(File dir, boolean isSuccess, long loadTimes) {
        super.onPatchResult(dir, isSuccess, loadTimes);
        // TinkerReport takes the time first and the flag second, the reverse of this callback's
        // order.
        TinkerReport.reportPatchResult(loadTimes, isSuccess);
    }

    @Override
    public void onPatchTypeExtractFail(File dir, File origin, String msg, int mode) {
        super.onPatchTypeExtractFail(dir, origin, msg, mode);
        // Only the extract mode is recorded. The message and the origin file are left to the
        // default reporter.
        TinkerReport.reportPatchExtractFail(mode);
    }

    @Override
    public void onPatchVersionCheckFail(File dir, SharePatchInfo patchInfo, String patchVersion) {
        super.onPatchVersionCheckFail(dir, patchInfo, patchVersion);
        TinkerReport.reportPatchVersionCheckFail();
    }
}
