/*
 * Context wrapper handed to the greenDAO open helper: database paths come from the wrapped context
 * unchanged, and both openOrCreateDatabase overloads open the file at that path with only the
 * cursor factory.
 */
package com.video.family.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        return super.getDatabasePath(name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The mode and error handler arguments are not passed on; only the file path and factory
        // reach SQLiteDatabase.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
                factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
                factory);
    }
}
