/*
 * Small stateless helpers behind one shared instance: formatting and parsing times with CHINA
 * locale patterns, extracting text between markers, plain GETs through HttpClient, and reading,
 * writing and deleting files through FileUtil.
 */
package com.app.cache;

import com.a.a.util.HttpClient;
import com.callevik.util.FileUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates, small files and plain GETs for the programme guide.
 */
public class AppHelper {
    private static final AppHelper instance = new AppHelper();

    public static AppHelper get() {
        return instance;
    }

    /**
     * A time in ms as text: format 2 "yyyyMMdd", 3 "yyyy-MM-dd'T'HH:mm:ss", 10
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getDate(int format, long ms) {
        // Any format other than 2 or 3 falls through to "yyyy-MM-dd HH:mm:ss", so 7 gives the same
        // result as 10.
        String pattern = format == 2 ? "yyyyMMdd" : format == 3 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
        // A new formatter on each call means no SimpleDateFormat is shared between threads. It
        // uses the JVM's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** The time in ms of a date written in pattern; 0 when it does not parse. */
    public long date2TimeStamp(String date, String pattern) {
        try {
            // parse reads from the start of the text and ignores anything after a match, so
            // "2024-01-01 junk" with "yyyy-MM-dd" still gives a time. Text that does not parse at
            // all gives 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String httpGet(String url) {
        return HttpClient.doGet(url, null);
    }

    /**
     * Sends exactly the same request as httpGet.
     */
    public String httpNewGet(String url) {
        return HttpClient.doGet(url, null);
    }

    /** The text between the first start marker and the next end marker; "" without them. */
    public String cut(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The end marker is searched for only after the start marker. For example, cut("a[b]c",
        // "[", "]") finds from = 2 and to = 3 and returns "b".
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }

    public String getFile(File file) {
        return FileUtil.readFile(file);
    }

    public void setFile(File file, String text) {
        FileUtil.writeFile(text, file);
    }

    public void delFile(File file) {
        // The boolean result of delete is discarded, so the caller cannot tell whether the file
        // was removed.
        file.delete();
    }
}
