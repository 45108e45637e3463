/*
 * Turns each Tinker patch or load event into one call of report, with a fixed type and a detail
 * string. report always writes the type and value to the log. The analytics event "tinker", with
 * type and value as parameters, goes out only once ApplicationLike.mCtx is set, so earlier events
 * reach only the log.
 */
package com.video.family.tinker;

import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.base.ApplicationLike;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what Tinker did with a patch: to the log, and as the analytics event "tinker" once the
 * app context exists.
 */
public class TinkerReport {

    public static void reportPatchServiceStart() {
        report("patch_service_start", "");
    }

    public static void reportPatchDexOptFail(Throwable t) {
        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        report("patch_dexopt_fail", String.valueOf(t));
    }

    public static void reportPatchException(Throwable t) {
        report("patch_exception", String.valueOf(t));
    }

    public static void reportPatchInfoCorrupted() {
        report("patch_info_corrupted", "");
    }

    public static void reportPatchCheckFail(int errorCode) {
        report("patch_check_fail", String.valueOf(errorCode));
    }

    public static void reportPatchResult(long cost, boolean success) {
        // The cost becomes the value with an ms suffix; for example, 1200 and true give type
        // patch_success with value 1200ms.
        report(success ? "patch_success" : "patch_fail", cost + "ms");
    }

    public static void reportPatchExtractFail(int fileType) {
        report("patch_extract_fail", String.valueOf(fileType));
    }

    public static void reportPatchVersionCheckFail() {
        report("patch_version_check_fail", "");
    }

    public static void reportLoadReceiveFail(int errorCode) {
        report("load_receive_fail", String.valueOf(errorCode));
    }

    public static void reportLoadSuccess(long cost) {
        report("load_success", cost + "ms");
    }

    public static void reportIdleRetry() {
        report("load_idle_retry", "");
    }

    public static void reportLoadException(Throwable t, int errorCode) {
        // The code comes first, then the throwable's text, joined by one space; a null throwable
        // prints as null.
        report("load_exception", errorCode + " " + t);
    }

    public static void reportLoadCheckFail(int errorCode) {
        report("load_check_fail", String.valueOf(errorCode));
    }

    public static void reportLoadFileNotFound(int fileType) {
        report("load_file_not_found", String.valueOf(fileType));
    }

    public static void reportLoadMd5Mismatch(int fileType) {
        report("load_md5_mismatch", String.valueOf(fileType));
    }

    public static void reportLoadInfoCorrupted() {
        report("load_info_corrupted", "");
    }

    public static void reportLoadInterpret(int type, Throwable t) {
        report("load_interpret", type + " " + t);
    }

    /**
     * A new parameter map is built for each event; events with no detail carry an empty value.
     */
    private static void report(String type, String value) {
        Logger.i("Tinker.Report", type + " " + value);
        if (ApplicationLike.mCtx != null) {
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("value", value);
            MobclickAgent.onEvent(ApplicationLike.mCtx, "tinker", params);
        }
    }
}
