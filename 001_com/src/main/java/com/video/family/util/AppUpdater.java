/*
 * Holds one shared AppUpdater whose updateInfo callers fill in and read, and opens the system
 * installer on a package file.
 */
package com.video.family.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * A newer version of the app and its installation. updateInfo stays null until an update is
 * known; no update check exists in this app.
 */
public class AppUpdater {
    private static final AppUpdater instance = new AppUpdater();

    public UpdateInfo updateInfo;

    public static class UpdateInfo {
        public String versionName;
        public String description;
        public boolean mustUpdate;
        /** The package's file in the app's storage folder. */
        public String fileName;
    }

    public static AppUpdater getInstance() {
        return instance;
    }

    /** Opens the system installer on a package file. */
    public static Intent createInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type selects the installer, and NEW_TASK lets a
        // context that is not an Activity start it.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Makes the file readable for the installer, then opens it. */
    public void installApk(Context context, File file) {
        // Made readable by everyone, not only the owner, so the installer's process can open a
        // file kept in app storage.
        file.setReadable(true, false);
        context.startActivity(createInstallIntent(context, file.getAbsolutePath()));
    }
}
