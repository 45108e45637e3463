/*
 * Opens greenDAO databases by file name and caches the open helper, DaoMaster and DaoSession for
 * each name, so repeated calls for one name share one session. Both DAO getters go through the
 * single "favor.db" database, so channel and EPG rows live in one file. setContext must be called
 * before a session for a new name is first built, because the helper is made from that context.
 */
package com.video.family.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callevik.util.Logger;
import com.video.family.entity.greendao.ChannelDao;
import com.video.family.entity.greendao.DaoMaster;
import com.video.family.entity.greendao.DaoSession;
import com.video.family.entity.greendao.EpgDao;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DaoManager instance;
    Context context;
    private Map<String, DaoMaster.DevOpenHelper> helpers = new HashMap<>();
    private Map<String, DaoMaster> daoSessions = new HashMap<>();
    private Map<String, DaoSession> sessions = new HashMap<>();

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                    // Runs only when the singleton is created, and switches on greenDAO's global
                    // logging of built SQL and bound values.
                    enableSqlLogging();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 打印Sql信息
     */
    public static void enableSqlLogging() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    public ChannelDao getChannelDao() {
        try {
            return getSession("favor.db").getChannelDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when getSession returns null or throws, so callers receive null rather than an
        // exception.
        return null;
    }

    public EpgDao getEpgDao() {
        try {
            return getSession("favor.db").getEpgDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DaoSession getSession(String dbName) {
        DaoSession session = null;
        try {
            // Checks the caches from the most built object down and creates only what is missing;
            // a new helper is made only for a name never seen before.
            if (sessions.containsKey(dbName)) {
                return sessions.get(dbName);
            } else if (daoSessions.containsKey(dbName)) {
                session = daoSessions.get(dbName).newSession();
                sessions.put(dbName, session);
            } else if (helpers.containsKey(dbName)) {
                DaoMaster daoMaster = new DaoMaster(helpers.get(dbName).getWritableDatabase());
                daoSessions.put(dbName, daoMaster);
                session = daoMaster.newSession();
                sessions.put(dbName, session);
            } else {
                DaoMaster.DevOpenHelper helper = new DaoOpenHelper(context, dbName);
                helpers.put(dbName, helper);
                DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
                daoSessions.put(dbName, daoMaster);
                session = daoMaster.newSession();
                sessions.put(dbName, session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    public static class DaoOpenHelper extends DaoMaster.DevOpenHelper {
        public DaoOpenHelper(Context context, String dbName) {
            // Hands the helper a DatabaseContext, so opening the file goes through that wrapper's
            // overrides.
            super(new DatabaseContext(context), dbName);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("GreenDao", "onUpgrade:" + newVersion + ",oldver:" + oldVersion);
            // Any schema version change drops both tables and recreates them via onCreate, so
            // stored rows are lost; overriding onDowngrade also stops SQLiteOpenHelper's default
            // throw on a lower version.
            dropTables(db);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTables(db);
            onCreate(db);
        }

        private void dropTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS \"CHANNEL\"");
            db.execSQL("DROP TABLE IF EXISTS \"EPG\"");
        }
    }
}
