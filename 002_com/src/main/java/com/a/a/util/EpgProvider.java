/*
 * Builds per-day electronic programme guide listings as JSON-array strings of
 * startTime/endTime/text/url objects, choosing a remote source by the prefix of a channel code.
 * getEPG is the entry point and dispatches to one epg_* fetcher; each fetcher first tries a cached
 * file under getEpgCacheDir, otherwise downloads through AppHelper, reformats the entries, and
 * saves the result when it holds at least one entry. delCacheEPGFile prunes old guide files and
 * other stray files from the app cache. The fetchers, the cache-file names and delCacheEPGFile all
 * depend on channel codes of the form prefix-id.
 */
package com.a.a.util;

import android.text.TextUtils;

import com.app.cache.AppHelper;
import com.video.family.base.ApplicationLike;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgProvider {

	/**
	 * Makes two passes: first over plain files in the app cache directory, then over the "epg"
	 * subdirectory. A guide file is removed only when the number taken from its name is smaller
	 * than the cutoff date computed below.
	 */
	public void delCacheEPGFile() {
		// The cutoff is seven days plus 10 ms before now: 1000*60*60*24*7 = 604,800,000 ms, then
		// +10. All factors are ints, and the product stays below Integer.MAX_VALUE.
		long last = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7 + 10);
		// AppHelper format 2 must yield a purely numeric string, because Integer.valueOf throws
		// otherwise. The result is compared numerically with the numbers embedded in the file
		// names.
		int date = Integer.valueOf(AppHelper.get().getDate(2, last));
		File cacheDir = ApplicationLike.mCtx.getCacheDir();
		if (cacheDir.isDirectory()) {
			File[] temp = cacheDir.listFiles();
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] != null && temp[i].isFile()) {
					String path = temp[i].getAbsolutePath();
					if (TextUtils.isEmpty(path) || path.equals(".") || path.equals("..")) {
						continue;
					}
					// For .db guide files, the number between the first "epg-" in the absolute
					// path and the next dot is compared with the cutoff. Other files are deleted
					// unless they match one of the kept name patterns below.
					if (path.contains("epg-") && path.contains(".db")) { // 删除过期的EPG节目单
					    // Splitting the absolute path on "epg-" and taking piece 1 keeps only the
					    // text after the first "epg-". For example, ".../epg-123.db" gives
					    // "123.db", and splitting that on the dot gives 123.
					    String str = path.split("epg\\-")[1];
						int fileDate = Integer.valueOf(str.split("\\.")[0]);
						if (date > fileDate) {
							temp[i].delete();
						}
					} else if (!path.contains("letv_") && !path.endsWith("libsupertv.so") && !path.endsWith(".json") && !path.endsWith(".db") && !path.endsWith("android.jar") && !path.endsWith("update.apk") && !path.endsWith("top.apk") && !path.endsWith("start.png") && !path.endsWith(".jpg") && !path.endsWith(".list") && !path.endsWith(".dat")) {
					    // Any file in the top-level cache that matches none of the listed prefixes
					    // or suffixes is removed through AppHelper.delFile. Directories are never
					    // reached here, because only entries with isFile are handled.
					    AppHelper.get().delFile(temp[i]);
					}
				}
			}
		}
		
		// The second pass covers the JSON guide caches written by the epg_* methods, which are
		// named epg-<prefix>-<id>-<date>.json.
		cacheDir = getEpgCacheDir();
        if (cacheDir.isDirectory()) {
            File[] temp = cacheDir.listFiles();
            for (int i = 0; i < temp.length; i++) {
                String path = temp[i].getAbsolutePath();
                if (path.contains("epg-") && path.endsWith(".json")) { // 删除EPG节目单缓存
                    // The date is the last dash-separated piece of the path, so dashes inside the
                    // channel code do not matter. For "epg-x-y-N.json", the last piece is "N.json"
                    // and the number is N.
                    String[] tmp = path.split("\\-");
                    String epgDate = tmp[tmp.length - 1];
                    int fileDate = Integer.valueOf(epgDate.split("\\.")[0]);
                    if (date > fileDate) {
                        temp[i].delete();
                    }
                }
            }
        }
	}
	
	/**
	 * Returns the guide for a "cntv-" code. It tries the cache file first, then falls back to the
	 * remote API, whose JSON holds an object keyed by the channel id with a "program" array. If
	 * nothing is parsed, it returns "[]".
	 */
	public String epg_cntv(String channelname, String date) {
        // The same cache-file naming is used by every fetcher, and delCacheEPGFile relies on it to
        // read the date from the last dash-separated piece.
        File file = new File(getEpgCacheDir(), "epg-" + channelname + "-" + date + ".json");
        if (file.isFile()) {
            String result = AppHelper.get().getFile(file);
            if (!TextUtils.isEmpty(result) && result.contains("@time")) {
                String[] res = result.split("@time");
                // A cache file counts only if its content is "<date>@time<json>" with exactly one
                // separator and a matching date. Otherwise the guide is downloaded again.
                if (res.length == 2 && res[0].equals(date)) {
                    return res[1].trim();
                }
            }
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        
        // Piece 1 of the code after splitting on dashes is the remote channel id, so "cntv-abc"
        // gives "abc". A code without a dash throws ArrayIndexOutOfBoundsException, which getEPG
        // catches.
        String channel = channelname.split("\\-")[1];

        String url = "http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=" + channel + "&d=" + date;
        String body = AppHelper.get().httpNewGet(url);
        
        // The body must mention the channel id, because the id is the key of the object that holds
        // the programme list.
        if (!TextUtils.isEmpty(body) && body.contains(channel)) {
            try {
                JSONObject object = new JSONObject(body.trim());
                JSONObject chanelEpg = object.optJSONObject(channel);
                JSONArray arr = chanelEpg.optJSONArray("program");
                int n = 0;
                for (int i = 0; i < arr.length(); i ++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        if (obj.has("t") && obj.has("st") && obj.has("et")) {
                            if (n > 0) {
                                sb.append(",");
                            }
                            String epgName = obj.optString("t");
                            // One specific programme title is replaced with a fixed alternative
                            // before it is quoted.
                            if (epgName.equals("电视剧")) {
                                epgName = "未知";
                            }
                            long [] time = new long[2];
                            time[0] = obj.optLong("st");
                            time[1] = obj.optLong("et");
                            String format = "{\"startTime\":\"%s\",\"endTime\":\"%s\",\"text\":%s,\"url\":\"\"}";
                            // The source gives st and et in seconds, so they are multiplied by
                            // 1000 before being formatted with AppHelper date format 10.
                            // JSONObject.quote escapes the title, which is why the format leaves
                            // the text placeholder unquoted.
                            sb.append(String.format(format, AppHelper.get().getDate(10, time[0] * 1000), AppHelper.get().getDate(10, time[1] * 1000), JSONObject.quote(epgName)));
                            n ++;
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        
        sb.append("]");
        // Only a non-empty listing is cached. An empty "[]" is returned but not saved, so the next
        // call queries the network again.
        if (sb.toString().contains("startTime")) {
            AppHelper.get().setFile(file, date + "@time" + sb.toString());
        }
        return sb.toString();
    }

    /**
     * Builds a placeholder day of 24 one-hour entries that all share the same title. The first
     * entry starts at local midnight of date, which is parsed as yyyyMMdd plus "000000".
     */
    public String epg_error(String date) {
        long start = strtotime(date + "000000");
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < 24; i ++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append("\"startTime\":\"").append(AppHelper.get().getDate(10, start)).append("\",");
            // Each slot advances start by 3,600,000 ms, so the end of one entry is the start of
            // the next.
            start += 1000 * 60 * 60;
            sb.append("\"endTime\":\"").append(AppHelper.get().getDate(10, start)).append("\",");
            sb.append("\"text\":\"").append("精彩节目").append("\",").append("\"url\":\"\"");
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }
	
	/**
	 * Returns the guide for a "letv-" code. The response must contain a non-empty "rows" array,
	 * whose playTime and endTime strings are copied into the output unchanged.
	 */
	public String epg_letv(String channelname, String date) {
        File file = new File(getEpgCacheDir(), "epg-" + channelname + "-" + date + ".json");
        if (file.isFile()) {
            String result = AppHelper.get().getFile(file);
            if (!TextUtils.isEmpty(result) && result.contains("@time")) {
                String[] res = result.split("@time");
                if (res.length == 2 && res[0].equals(date)) {
                    return res[1].trim();
                }
            }
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        
        String channel = channelname.split("\\-")[1];
        String url = "http://api.live.letv.com/v1/playbill/wholeday/1001/" + channel + "?date=" + date;
        String body = AppHelper.get().httpGet(url);
        
        // The literal check for a "rows" array that begins with an object skips parsing when the
        // list is empty or missing.
        if (!TextUtils.isEmpty(body) && body.contains("\"rows\":[{")) {
            try {
                JSONObject object = new JSONObject(body.trim());
                JSONArray rows = object.optJSONArray("rows");
                int n = 0;
                for (int i = 0; i < rows.length(); i ++) {
                    JSONObject obj = rows.optJSONObject(i);
                    if (obj != null) {
                        if (obj.has("playTime") && obj.has("endTime") && obj.has("title")) {
                            if (n > 0) {
                                sb.append(",");
                            }
                            String epgName = obj.optString("title");
                            String format = "{\"startTime\":\"%s\",\"endTime\":\"%s\",\"text\":%s,\"url\":\"\"}";
                            sb.append(String.format(format, obj.optString("playTime"), obj.optString("endTime"), JSONObject.quote(epgName)));
                            n ++;
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        
        sb.append("]");
        if (sb.toString().contains("startTime")) {
            AppHelper.get().setFile(file, date + "@time" + sb.toString());
        }
        return sb.toString();
    }
	
	/**
	 * Fetches a guide whose entries carry a playable "video" URL in the url field. The time window
	 * spans 24 hours from local midnight of the date.
	 */
	public String epg_readtv(String channelname, String date) {
        File file = new File(getEpgCacheDir(), "epg-" + channelname + "-" + date + ".json");
        if (file.isFile()) {
            String result = AppHelper.get().getFile(file);
            if (!TextUtils.isEmpty(result) && result.contains("@time")) {
                String[] res = result.split("@time");
                if (res.length == 2 && res[0].equals(date)) {
                    return res[1].trim();
                }
            }
        }
        long start = strtotime(date + "000000");
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        
        String channel = channelname.split("\\-")[1];
        // The window runs from start to start + 86,400,000 ms, and both ends are formatted with
        // AppHelper date format 3.
        String url = "http://api.v.readtv.cn/v1/distributor/vst/channel/" + channel + "/epg/?starts_at=" + AppHelper.get().getDate(3, start) + "&ends_at=" + AppHelper.get().getDate(3, start + 1000 * 60 * 60 * 24);
        String body = AppHelper.get().httpNewGet(url);
        
        if (!TextUtils.isEmpty(body) && body.contains(channel)) {
            try {
                JSONArray arr = new JSONArray(body.trim());
                int n = 0;
                for (int i = 0; i < arr.length(); i ++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        if (obj.has("name") && obj.has("starts_at") && obj.has("ends_at")) {
                            if (n > 0) {
                                sb.append(",");
                            }
                            String epgName = obj.optString("name");
                            String epgUrl = obj.optString("video");
                            // ISO-style timestamps are made readable by turning "T" into a space
                            // and dropping everything from "+" onward. For example, "A T B+08:00"
                            // becomes "A B".
                            String startTime = obj.optString("starts_at").replace("T", " ").split("\\+")[0];
                            String endTime = obj.optString("ends_at").replace("T", " ").split("\\+")[0];
                            String format = "{\"startTime\":\"%s\",\"endTime\":\"%s\",\"text\":%s,\"url\":%s}";
                            sb.append(String.format(format, startTime, endTime, JSONObject.quote(epgName), JSONObject.quote(epgUrl)));
                            n ++;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        sb.append("]");
        if (sb.toString().contains("startTime")) {
            AppHelper.get().setFile(file, date + "@time" + sb.toString());
        }
        return sb.toString();
    }
	
	public String epg_suntv(String channelName, String date) {
        // A date that is null or not exactly eight characters long gets the 24-slot placeholder
        // guide instead of a request.
        if (date == null || date.length() != 8) {
            return epg_error(date);
        }
        File file = new File(getEpgCacheDir(), "epg-" + channelName + "-" + date + ".json");
        if (file.isFile()) {
            String result = AppHelper.get().getFile(file);
            if (!TextUtils.isEmpty(result) && result.contains("@time")) {
                String[] res = result.split("@time");
                if (res.length == 2 && res[0].equals(date)) {
                    return res[1].trim();
                }
            }
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        
        String channel = channelName.split("\\-")[1];
        // The remote API expects a dashed date, so "12345678" is sent as "1234-56-78".
        String url = "http://stream.suntv.tvmining.com/approve/epginfo?channel=" + channel + "&date=" + toDate(date, "-");
        String content = AppHelper.get().httpGet(url);

        String text;
        int n = 0;
        if (!TextUtils.isEmpty(content) && content.contains("</program>")) {
            String[] epgs = content.split("</program>");
            for (int i = 0; i < epgs.length; i ++) {
                // The XML-like response is split on "</program>" and walked from the last piece to
                // the first, so the output order is the reverse of the response order. Pieces
                // without a title are skipped.
                String epg = epgs[epgs.length - 1 - i];
                if (TextUtils.isEmpty(epg) || !epg.contains("</title>")) {
                    continue;
                }
                
                text = AppHelper.get().cut(epg, "<title>", "</title>");
                // Times are seconds between tags, extracted with AppHelper.cut. A non-numeric
                // value throws NumberFormatException, which propagates to getEPG.
                long endtime = Long.valueOf(AppHelper.get().cut(epg, "<end_time>", "</end_time>"));
                long starttime = Long.valueOf(AppHelper.get().cut(epg, "<start_time>", "</start_time>"));
                if (n > 0) {
                    sb.append(",");
                }
                String format = "{\"startTime\":\"%s\",\"endTime\":\"%s\",\"text\":%s,\"url\":\"\"}";
                sb.append(String.format(format, AppHelper.get().getDate(10, starttime * 1000), AppHelper.get().getDate(10, endtime * 1000), JSONObject.quote(text)));
                n ++;
            }
        }
        
        sb.append("]");
        if (sb.toString().contains("startTime")) {
            AppHelper.get().setFile(file, date + "@time" + sb.toString());
        }
        return sb.toString();
    }
	
	/**
	 * Picks a fetcher by the prefix of channelCode. It returns null for an empty code, for "1",
	 * for an unknown prefix, or when any Throwable escapes a fetcher.
	 */
	public String getEPG(String channelTitle, String channelCode, String date) {
		try {
			if (TextUtils.isEmpty(channelCode) || "1".equals(channelCode)) {
				return null;
			}
			if (channelCode.startsWith("tvming-")) {
				return epg_suntv(channelCode, date);
			} else if (channelCode.startsWith("letv-")) {
				return epg_letv(channelCode, date);
			} else if (channelCode.startsWith("cntv-")) {
				return epg_cntv(channelCode, date);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns cache/epg under the application context, creating it if it is missing, so callers
	 * can create files in it directly.
	 */
	public File getEpgCacheDir() {
        File file = new File(ApplicationLike.mCtx.getCacheDir(), "epg");
        if (file != null && !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }
	
	/**
	 * Converts a yyyyMMddHHmmss string to a millisecond timestamp through AppHelper.
	 */
	public long strtotime(String date) {
        return AppHelper.get().date2TimeStamp(date, "yyyyMMddHHmmss");
    }
	
	/**
	 * Inserts gap after the year and month of an eight-character yyyyMMdd string. Any other input,
	 * including null, is returned unchanged.
	 */
	public String toDate(String date, String gap) {
        if (date != null && date.length() == 8) {
            return date.substring(0, 4) + gap + date.substring(4, 6) + gap + date.substring(6, 8);
        }
        return date;
    }
}
