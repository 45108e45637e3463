/*
 * Records the SDK version and the time the SDK first ran in the sdkdata table, and returns that
 * table through query. onCreate registers the URI, makes the helper and calls saveSdkVersion. That
 * method opens the writable database and loads the first row through loadSdkVersion. With no row
 * it inserts "3.0.9" and the current time in milliseconds; with a row whose version differs it
 * rewrites the version and keeps the stored time. query reads through the database field, which
 * saveSdkVersion sets.
 */
package com.jalmeren.hisdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.callevik.util.Logger;

/**
 * @desc 用于存储SDK 版本和首次运行时间，预留数据接口操作
 */

public class HiSDKProvider extends ContentProvider {

    public static final String TAG = HiSDKProvider.class.getName();

    /**
     * Static, so it is shared by all instances, and each onCreate adds its URI to it.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Stays 0 until loadSdkVersion reads a row, and 0 is taken to mean the table is empty.
     */
    public long firstRunTime;

    public SQLiteDatabase database;

    /**
     * 版本号
     **/
    public String currentVersion;
    /**
     * Null until a row is loaded; it is read only when firstRunTime is nonzero.
     */
    public String storedVersion;

    public DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The authority follows the host package; the provider is made before the SDK holds the
        // application. 100 is the only code matched; query returns null for any other URI.
        URI_MATCHER.addURI(getContext().getPackageName() + ".HiSDKProvider", "SDKData", 100);
        // The helper creates the table only when the database file is new.
        dbHelper = new DatabaseHelper(getContext(), "HiSDKDataBase.db", null, 2);
        currentVersion = "3.0.9";
        saveSdkVersion();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case 100:
                //查询操作
                cursor = database.query("sdkdata", null, null, null, null, null, null);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        //预留
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //预留
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //预留
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        //预留
        return 0;
    }


    public void saveSdkVersion() {

        // Keeps the writable handle in database, which query later reads through.
        database = dbHelper.getWritableDatabase();

        loadSdkVersion();

        // Example: first launch has no row, so one is inserted with "3.0.9" and now. A later
        // launch with stored "3.0.8" rewrites the version and keeps the old time, and stored
        // "3.0.9" writes nothing.
        if (firstRunTime == 0) {
            ContentValues values = new ContentValues();
            values.put("sdk_ver", "3.0.9");
            values.put("firstRunTime", String.valueOf(System.currentTimeMillis()));
            // insert returns the new row id or -1, and only -1 is logged.
            if (-1 != database.insert("sdkdata", null, values))
                return;
            else
                Logger.logTagged(TAG, "数据写入失败");
        } else {

            if (!storedVersion.equals(currentVersion)) {
                ContentValues values = new ContentValues();
                values.put("sdk_ver", "3.0.9");
                values.put("firstRunTime", String.valueOf(firstRunTime));
                // Rows are matched by the stored version, so every row holding that version is
                // changed.
                if (-1 != database.update("sdkdata", values, "sdk_ver = ?", new String[]{storedVersion}))
                    return;
                else
                    Logger.logTagged(TAG, "数据更新失败");
            }

        }
    }

    public void loadSdkVersion() {
        Cursor cursor = dbHelper.getReadableDatabase().query("sdkdata", null, null, null, null, null, null);
        // Reads only the first row; with an empty table both fields keep their earlier values.
        if (cursor.moveToFirst()) {
            //初始化的时间戳
            firstRunTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("firstRunTime")));
            //已存储的版本号
            storedVersion = cursor.getString(cursor.getColumnIndex("sdk_ver"));
        }
        cursor.close();
    }


}
