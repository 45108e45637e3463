/*
 * Collects device details, a captured log file, tombstone files and an ANR trace, and posts them
 * gzip-compressed to the log server. dumpLogcat runs the command from RemoteLoader.getLogLevel()
 * on a background thread and copies its output into a dated file until stopTag is set. uploadLog
 * sets stopTag, waits on lock for that capture to stop (at most about five seconds), then builds
 * and posts the body and starts a new capture. appendLog instead appends text to source.log in the
 * cache directory. The fields logFile, stopTag, reading and uploading are shared across these
 * background threads.
 */
package com.video.family.util;

import android.widget.effects.ToastView;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import android.arch.taskexecutor.TaskExecutorDelegate;
import com.callevik.util.DeviceInfo;
import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.config.ServerConfig;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.tinker.TinkerConfig;
import com.video.family.database.DaoOperations;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackLogUploader {

    /**
     * Assigned once, under the class lock, in getInstance.
     */
    private static volatile FeedbackLogUploader instance;

    /**
     * Shared target file: dumpLogcat sets it to each new capture file, and appendLog and uploadLog
     * set it to source.log in the cache directory when it is still null; the request body reads it
     * only when it is written out.
     */
    private File logFile;

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("", Locale.CHINA);
    /**
     * Gives the yyyy-MM-dd prefix that dumpLogcat keeps when pruning; .log files without the
     * current prefix are deleted.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Set while uploadLog waits for the capture thread; if it is still true when the watchdog
     * wakes, a timeout is logged.
     */
    boolean uploading = false;
    /**
     * Monitor that uploadLog waits on and that the capture thread and the watchdog notify.
     */
    private Object lock = new Object();
    /**
     * True from the start of an upload until the next capture begins; it ends the capture loop and
     * makes further uploadLog calls return at once.
     */
    private volatile boolean stopTag;

    /**
     * True from the start of a capture until its finally block; it tells uploadLog whether there
     * is a capture to wait for.
     */
    private boolean reading;

    /**
     * Lazily creates the single instance; the whole method is synchronized on the class.
     */
    public static synchronized FeedbackLogUploader getInstance() {
        if (instance == null) {
            synchronized (FeedbackLogUploader.class) {
                if (instance == null) {
                    instance = new FeedbackLogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备信息上传日志
     */
    public void uploadLog(final Context context, final String cause) {

        // This early return keeps a second upload from starting while one is waiting or sending,
        // because only dumpLogcat clears the flag again.
        Log.i("FeedbackUtil", "mStopTag:" + stopTag);
        if (stopTag) {
            return;
        }
        // All work runs off the calling thread, so the Context is used from background threads and
        // toasts are posted back to the main thread.
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // urlData is passed to postWithHeaders together with the body, and its toString is
                // also written into the body; the free-text values are URL-encoded as UTF-8.
                String urlString = String.format("%s/live-api/log.json", ServerConfig.logUrl);
                final HashMap<String, String> urlData = new HashMap<String, String>();
                try {
                    urlData.put("deviceId", AppUtils.getUuid(context));
                    urlData.put("packageName", context.getApplicationContext().getPackageName());
                    urlData.put("versionName", AppUtils.getVersionName());
                    urlData.put("versionCode", String.valueOf(AppUtils.getVersionCode()));
                    urlData.put("mode", URLEncoder.encode(Build.MODEL, "UTF-8"));
                    urlData.put("", DeviceInfo.getIp(context));
                    urlData.put("area", URLEncoder.encode(DeviceInfo.getRegion(context), "UTF-8"));
                    urlData.put("", URLEncoder.encode(DeviceInfo.getIsp(context), "UTF-8"));
                    urlData.put("channel", AppUtils.getChannel(context));
                    urlData.put("", "1");
                    // For this channel the cause is not put in the type field.
                    if ("ceshiyuan".equals(AppUtils.getChannel(context))) {
                        urlData.put("type", URLEncoder.encode("", "UTF-8"));
                    } else {
                        urlData.put("type", URLEncoder.encode(cause, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //上传rom内部日志
                Log.i("FeedbackUtil", "beging upload:" + logFile);

                // dumpLogcat returns early for this channel, so there is no capture to stop, and
                // the upload uses source.log in the cache directory, the file appendLog writes.
                if ("ceshiyuan".equals(AppUtils.getChannel(context))) {
                    if (logFile == null) {
                        logFile = new File(context.getCacheDir(), "source.log");

                    }
                } else {
                    try {
                        // stopTag is set under the lock so the capture loop exits after its
                        // current line. If a capture is running, a watchdog task is started and
                        // lock.wait() releases the lock until the capture or the watchdog
                        // notifies, whichever comes first. If no capture is running, there is no
                        // wait.
                        synchronized (lock) {
                            stopTag = true;
                            Log.i("FeedbackUtil", "mWaitStopLock");
                            if (reading) {
                                uploading = true;
                                TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // The watchdog bounds the wait: if the capture never
                                            // reaches its notify, for example because readLine
                                            // keeps blocking, uploadLog still resumes after about
                                            // five seconds.
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // uploadLog clears uploading as soon as it wakes, so a
                                        // true value here means the capture did not notify within
                                        // the five seconds.
                                        if (uploading) {
                                            Logger.info("upload outoftime");
                                        }
                                        try {
                                            synchronized (lock) {
                                                lock.notifyAll();
                                            }
                                        } catch (Exception e) {
                                            Logger.debug("unLockLocation notifyAll:" + e.getMessage());
                                        }
                                    }
                                });
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared on both branches, so the watchdog of this upload reports a timeout only
                // when it was the one that woke uploadLog.
                uploading = false;

                // The int "version" from the "remote" preferences file goes into the summary line
                // and into the success message.
                SharedPreferences sp = context.getSharedPreferences("remote", Context.MODE_PRIVATE);

                // Body lines in order: cause; versionName-tinkerVersion-remote version-channel;
                // the urlData map; the SDK level; CPU model and core count; the MAC addresses; the
                // auto-start setting; the number of channels in the database.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(cause).append("\n");
                stringBuilder.append(AppUtils.getVersionName()).append("-").append(TinkerConfig.tinkerVersion).append("-")
                        .append(sp.getInt("version", 0)).append("-").append(AppUtils.getChannel(context)).append("\n");
                if (urlData != null) {
                    stringBuilder.append(urlData.toString()).append("\n");
                }
                stringBuilder.append("androidOs:" + Build.VERSION.SDK_INT).append("\n");
                stringBuilder.append("CpuName:" + DeviceInfo.getCpuModel() + ",CpuNumCores:" + DeviceInfo.getCpuCount())
                        .append("\n");
                stringBuilder.append("" + DeviceInfo.getEthMac() + "" + DeviceInfo.getWlanMac()).append("\n");
                stringBuilder.append("autoStart:" + PrefsHelper.getBoolean(context, "set_auto_start")).append
                        ("\n");

                // A null query result is reported as favorSize 0.
                List<LiveChannel> favors = DaoOperations.queryAllChannels();
                if (favors != null) {
                    stringBuilder.append("interTest:" + false).append(",favorSize:" + favors.size());
                } else {
                    stringBuilder.append("interTest:" + false).append(",favorSize:" + 0);
                }
                stringBuilder.append("\n");

                // The body is produced lazily: writeTo runs when the HTTP call sends, reads
                // logFile and the other files at that moment, and gzips everything into the sink,
                // while the declared content type stays form-encoded.
                RequestBody requestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // The stream holds the summary text, then the current logFile if it
                        // exists, then every file directly inside filesDir/tombstones, then the
                        // ANR trace file; finish() writes the gzip trailer that completes the
                        // stream.
                        GZIPOutputStream gzipOut = new GZIPOutputStream(sink.outputStream());
                        gzipOut.write(stringBuilder.toString().getBytes());

                        if (logFile != null && logFile.exists()) {
                            FileUtil.writeFileTo(logFile, gzipOut);
                        }
                        File tombstones = new File(context.getFilesDir() + "/tombstones");
                        if (tombstones.exists()) {
                            gzipOut.write("".getBytes());
                            File[] files = tombstones.listFiles();
                            if (files != null) {
                                for (File tombstone : files) {
                                    FileUtil.writeFileTo(tombstone, gzipOut);
                                }
                            }
                        }
                        gzipOut.write("".getBytes());
                        FileUtil.writeFileTo(new File("data/anr/traces.txt"), gzipOut);

                        gzipOut.flush();
                        gzipOut.finish();
                        gzipOut.close();
                    }
                };

                // An empty or null result counts as a network failure; otherwise the JSON field
                // code decides, with 10000 meaning success.
                String uploadResult = HttpHelper.getInstance().postWithHeaders(urlString, requestBody, urlData);

                Logger.debug("FeedbackUtil", "" + uploadResult);
                if (!TextUtils.isEmpty(uploadResult)) {

                    try {
                        JSONObject json = new JSONObject(uploadResult);

                        final int code = json.optInt("code");
                        // On success a MessageEvent with id 1004 carries the server's data text
                        // followed by the channel, the tinker version and the remote version; for
                        // the "ceshiyuan" channel the uploaded source.log is deleted, so appendLog
                        // starts a new file.
                        if (10000 == code) {
                            String version = AppUtils.getChannel(context) + TinkerConfig.tinkerVersion + sp.getInt
                                    ("version", 0);
                            EventBus.getDefault().post(new MessageEvent<String>(1004, json
                                    .optString("data") + "" + version + ")"));
                            if ("ceshiyuan".equals(AppUtils.getChannel(context))) {
                                logFile.delete();
                            }
                        } else {
                            // The toast is posted to the main thread because this code runs on a
                            // background thread.
                            TaskExecutorDelegate.getInstance().postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastView.makeText(context, "日志上传失败：" + code, 3000).show();

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    TaskExecutorDelegate.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastView.makeText(context, "日志上传失败：网络异常", 3000).show();

                        }
                    });

                }

                // A new capture starts after each response has been handled, success or failure,
                // which also clears stopTag.
                dumpLogcat(context);
            }
        });

    }

    /**
     * Starts a new capture on a background thread. It prunes old .log files, runs the command from
     * RemoteLoader.getLogLevel() and copies the output line by line into a new file until stopTag
     * is set or the output ends. It does nothing for the "ceshiyuan" channel.
     */
    public void dumpLogcat(final Context context) {
        if ("ceshiyuan".equals(AppUtils.getChannel(context))) {
            return;
        }
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader reader = null;
                BufferedWriter writer = null;
                // Clearing stopTag lets uploadLog run again; reading is set before the process
                // starts, so an upload arriving now waits for this capture.
                stopTag = false;
                reading = true;

                File logDir = new File(AppUtils.getStorageDir(context));
                File[] logs = logDir.listFiles();
                // The date comes from PlayerManager's current time, not the system clock; any .log
                // file whose name lacks this date prefix is deleted.
                String currentDate = dateFormat.format(new Date(PlayerManager.getInstance().getCurrentTime()));
                if (logs != null && logs.length > 0) {
                    for (File file : logs) {
                        if (file.getName().endsWith(".log") && !file.getName().startsWith(currentDate)) {
                            file.delete();
                        }
                    }
                }
                try {
                    // 获取日志
                    process = Runtime.getRuntime().exec(RemoteLoader.getLogLevel());
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    // logFile is replaced on each capture, so the next upload sends the newest
                    // capture.
                    logFile = new File(AppUtils.getStorageDir(context), timeFormat.format(new Date(PlayerManager
                            .getInstance().getCurrentTime())) + ".log");
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile)));
                    Logger.info("FeedbackUtil", "start:" + PlayerManager.getInstance().getCurrentTime());
                    String stringLine;
                    // stopTag is checked only between lines, because readLine blocks until the
                    // process prints a line or exits.
                    while (!stopTag && (stringLine = reader.readLine()) != null) {
                        writer.write(stringLine);
                        writer.newLine();
                    }
                    // The marker line is written and flushed before the notify, so a waiting
                    // uploadLog finds the file complete.
                    writer.write("out readLog");
                    writer.flush();
                    try {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    } catch (Exception e) {
                        Logger.debug("unLockLocation notifyAll:" + e.getMessage());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an IOException: it closes both streams, destroys the process
                    // and clears reading, so a later upload does not wait for a dead capture.
                    Logger.info("FeedbackUtil", "finish readLog");
                    FileUtil.close(reader);
                    FileUtil.close(writer);
                    if (process != null) {
                        process.destroy();
                    }
                    reading = false;
                }

            }
        });
    }

    /**
     * Appends one line on a single-thread executor, so appends keep their call order. If logFile
     * is already set, for example to a capture file, the text goes there; otherwise source.log in
     * the cache directory is used.
     */
    public void appendLog(final Context context, final String content) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (logFile == null) {
                    logFile = new File(context.getCacheDir(), "source.log");
                }
                FileUtil.appendText(content + "\n", logFile);
            }
        });
    }

    /**
     * Created on the first appendLog call.
     */
    public ExecutorService executor;
}
