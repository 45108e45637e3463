package com.callevik.util;

import android.content.Context;

import com.callevik.i111111l.download.DownloadListener;
import com.callevik.i111111l.download.HttpHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 动态加载dex类。
 * <p> 包含：下载，加载等相关方法
 */
public class DexLoader {

    /**
     * 加载指定位置的dex
     *
     * @param context     application的上下文
     * @param dexFilePath dex的路径
     * @param dexFileName dex的名称
     * @param dexLibPath  dex所依赖的lib目录
     * @return 返回一个ClassLoader
     */
    public static ClassLoader loadDex(Context context, String dexFilePath, String dexFileName, String dexLibPath) {
        File dexFile = new File(dexFilePath, dexFileName);
        File libFile = new File(dexLibPath);
        Logger.d("DexUtil", "load dex ..." + dexFileName);
        ClassLoader dexLoader = new DexClassLoader(
                dexFile.getAbsolutePath(),
                context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(),
                libFile.getAbsolutePath(),
                context.getClassLoader()
        );
        dexLoader.clearAssertionStatus();
        Logger.d("DexUtil", "dexLoader-->" + dexLoader);
        return dexLoader;
    }

    /**
     * 将assets目录指定插件复制到app私有目录下
     *
     * @param context       application的上下文
     * @param assetsDexName asset下dex的名称
     * @param dirPath       需要拷贝到app内的目录名
     * @param dexFileName   需要拷贝到app内的dex名称
     */
    public static boolean copyFromAssets(Context context, String assetsDexName, String dirPath, String dexFileName) {
        Logger.d("DexUtil", "downloadFromAsset-->" + assetsDexName);
        final File filesDir = context.getDir(dirPath, Context.MODE_PRIVATE);
        final File dexOutputFile = new File(filesDir, dexFileName);
        //如果插件存在的话先删除文件
        FileUtil.deleteFile(dexOutputFile, false);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            inputStream = context.getAssets().open(assetsDexName);
            outputStream = new FileOutputStream(dexOutputFile);
            byte[] buff = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(outputStream);
        }
        return success;
    }

    /**
     * 将网络下载的插件拷贝到app的私有目录下
     */
    public static void downloadDex(Context context, String url, String dirPath, String dexFileName, DownloadListener listener) {
        Logger.d("DexUtil", "downloadFromNet-->" + dexFileName + ",url:" + url);
        final File filesDir = context.getDir(dirPath, Context.MODE_PRIVATE);
        final File dexOutputFile = new File(filesDir, dexFileName);
        //如果插件存在的话先删除文件
        FileUtil.deleteFile(dexOutputFile, false);
        //开始下载
        HttpHelper.getInstance().downloadSync(url, dexOutputFile, listener);
    }
}
