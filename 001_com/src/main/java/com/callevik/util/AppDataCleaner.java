package com.callevik.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDataCleaner {
    /**
     * 清空APP私有目录缓存
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清空APP私有数据库目录
     */
    public static void clearDatabases(Context context) {
        deleteContents(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /**
     * 清空APP私有 SharedPreference目录
     */
    public static void clearSharedPrefs(Context context) {
        deleteContents(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 清空APP私有 file目录
     */
    public static void clearFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    /**
     * 外部存储已挂载时清空外部缓存目录
     */
    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * 清空自己定义的特定目录
     */
    public static void clearDir(String dirPath) {
        deleteContents(new File(dirPath));
    }


    /**
     * 清空所有缓存目录和文件
     */
    public static void clearAll(Context context, String... dirPathArr) {
        clearCache(context);
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFiles(context);
        for (String dirPath : dirPathArr) {
            clearDir(dirPath);
        }
    }

    /**
     * 清空目录内文件
     *
     * @param file dir
     */
    private static void deleteContents(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File d : files) {
                // a directory is deleted only once it is empty
                deleteContents(d);
                d.delete();
            }
        }
    }
}
