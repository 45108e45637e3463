/*
 * Maps PlaybackEntity objects to rows of the EPG table and back. The Properties order fixes the
 * column positions: createTable declares the columns in that order, bindValues binds parameters 1
 * to 5 in it, and readEntity reads cursor columns offset to offset+4 in it, so all three must
 * change together. After an insert, the row id the database assigned is written back into the
 * entity.
 */
package com.video.family.entity.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EPG": the reserved programmes.
 */
public class EpgDao extends AbstractDao<PlaybackEntity, Long> {

    public static final String TABLENAME = "EPG";

    /**
     * Indices 0 to 4 here must match the createTable column order and the cursor offsets below.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
    }

    public EpgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // START_TIME and END_TIME are NOT NULL, matching the primitive long fields; an _id left
        // unbound gets an autoincremented value.
        db.execSQL("CREATE TABLE " + constraint + "\"EPG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"NAME\" TEXT," + // 2: name
                "\"START_TIME\" INTEGER NOT NULL ," + // 3: startTime
                "\"END_TIME\" INTEGER NOT NULL );"); // 4: endTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaybackEntity entity) {
        // Clearing first leaves skipped null fields as SQL NULL, rather than values from an
        // earlier bind on this statement.
        stmt.clearBindings();
        // A null id stays unbound, so on insert SQLite assigns the key.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.vid != null) {
            stmt.bindString(2, entity.vid);
        }
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
        stmt.bindLong(4, entity.startTime);
        stmt.bindLong(5, entity.endTime);
    }

    /**
     * Same binding as the DatabaseStatement version but for the platform SQLiteStatement; keep the
     * two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaybackEntity entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.vid != null) {
            stmt.bindString(2, entity.vid);
        }
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
        stmt.bindLong(4, entity.startTime);
        stmt.bindLong(5, entity.endTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column; a NULL there reads as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PlaybackEntity readEntity(Cursor cursor, int offset) {
        // For example, at offset 0 the row (5, 'v', NULL, 100, 200) becomes id 5, vid 'v', name
        // null, startTime 100, endTime 200.
        return new PlaybackEntity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, PlaybackEntity entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructor path.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.vid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.startTime = cursor.getLong(offset + 3);
        entity.endTime = cursor.getLong(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(PlaybackEntity entity, long rowId) {
        // Copies the new row id into the entity, so later updates or deletes by key find this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(PlaybackEntity entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(PlaybackEntity entity) {
        // Only a non-null id counts as having a key; unlike getKey, this needs a non-null entity.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
