/*
 * Defines and versions the greenDAO schema of two tables, CHANNEL and EPG, created through
 * ChannelDao and EpgDao. A DaoMaster wraps an open database, registers both DAO classes so their
 * configs land in daoConfigMap, and passes those configs to every new DaoSession. The OpenHelper
 * subclasses create the tables on first open, and DevOpenHelper rebuilds them whenever the version
 * changes.
 */
package com.video.family.entity.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the favourites database: the tables CHANNEL and EPG.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the master and the helper, so raising it makes DevOpenHelper drop and recreate
     * every table, losing stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        ChannelDao.createTable(db, ifNotExists);
        EpgDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ChannelDao.dropTable(db, ifExists);
        EpgDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(EpgDao.class);
    }

    public DaoSession newSession() {
        // Defaults to the Session identity scope, so within one session the same key yields the
        // same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on an upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS and then recreates without IF NOT EXISTS, so no rows survive an
            // upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
