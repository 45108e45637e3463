/*
 * Creates the sdkdata table on first open, with an autoincrement id and text columns for the SDK
 * version and the first run time. onUpgrade does nothing, so a version change leaves the table as
 * it is.
 */
package com.jalmeren.hisdk.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import android.support.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // firstRunTime is a text column, so readers parse it back to a long.
        String builder = "\tcreate table sdkdata(\n" +
                "id integer primary key autoincrement,\n" +
                "sdk_ver text,\n" +
                "firstRunTime text\n" +
                ")";
        db.execSQL(builder);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
