package com.video.family.entity.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHANNEL".
 */
public class ChannelDao extends AbstractDao<LiveChannel, Long> {

    public static final String TABLENAME = "CHANNEL";

    /**
     * Properties of entity LiveChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the column's position in createTable, its bind index minus
         * one, and its cursor offset. A new column must be added at the same position in all four
         * places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MVid = new Property(1, String.class, "mVid", false, "M_VID");
        public final static Property MArea = new Property(2, String.class, "mArea", false, "M_AREA");
        public final static Property ShowArea = new Property(3, String.class, "showArea", false, "SHOW_AREA");
        public final static Property BlockArea = new Property(4, String.class, "blockArea", false, "BLOCK_AREA");
        public final static Property From = new Property(5, String.class, "from", false, "FROM");
        public final static Property MName = new Property(6, String.class, "mName", false, "M_NAME");
        public final static Property MEpgId = new Property(7, boolean.class, "mEpgId", false, "M_EPG_ID");
        public final static Property MHuiBo = new Property(8, boolean.class, "mHuiBo", false, "M_HUI_BO");
        public final static Property MSourceIndex = new Property(9, int.class, "mSourceIndex", false, "M_SOURCE_INDEX");
        public final static Property MTSSourceIndex = new Property(10, int.class, "mTSSourceIndex", false, "M_TSSOURCE_INDEX");
        public final static Property MInitials = new Property(11, String.class, "mInitials", false, "M_INITIALS");
        public final static Property IsFavroite = new Property(12, boolean.class, "isFavroite", false, "IS_FAVROITE");
        public final static Property IsHide = new Property(13, boolean.class, "isHide", false, "IS_HIDE");
        public final static Property IsDtv = new Property(14, boolean.class, "isDtv", false, "IS_DTV");
        public final static Property MFrequency = new Property(15, String.class, "mFrequency", false, "M_FREQUENCY");
        public final static Property MHuiBoUrl = new Property(16, String.class, "mHuiBoUrl", false, "M_HUI_BO_URL");
        public final static Property CurUrl = new Property(17, String.class, "curUrl", false, "CUR_URL");
        public final static Property IsFromWifi = new Property(18, boolean.class, "isFromWifi", false, "IS_FROM_WIFI");
        public final static Property IsHideInAll = new Property(19, boolean.class, "isHideInAll", false, "IS_HIDE_IN_ALL");
        public final static Property FavorInserTime = new Property(20, long.class, "favorInserTime", false, "FAVOR_INSER_TIME");
    }


    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists. Without it,
        // SQLite raises an error for an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Boolean, int and long columns are NOT NULL, so the read methods use getShort, getInt and
        // getLong without isNull checks. The text columns and _id accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_VID\" TEXT," + // 1: mVid
                "\"M_AREA\" TEXT," + // 2: mArea
                "\"SHOW_AREA\" TEXT," + // 3: showArea
                "\"BLOCK_AREA\" TEXT," + // 4: blockArea
                "\"FROM\" TEXT," + // 5: from
                "\"M_NAME\" TEXT," + // 6: mName
                "\"M_EPG_ID\" INTEGER NOT NULL ," + // 7: mEpgId
                "\"M_HUI_BO\" INTEGER NOT NULL ," + // 8: mHuiBo
                "\"M_SOURCE_INDEX\" INTEGER NOT NULL ," + // 9: mSourceIndex
                "\"M_TSSOURCE_INDEX\" INTEGER NOT NULL ," + // 10: mTSSourceIndex
                "\"M_INITIALS\" TEXT," + // 11: mInitials
                "\"IS_FAVROITE\" INTEGER NOT NULL ," + // 12: isFavroite
                "\"IS_HIDE\" INTEGER NOT NULL ," + // 13: isHide
                "\"IS_DTV\" INTEGER NOT NULL ," + // 14: isDtv
                "\"M_FREQUENCY\" TEXT," + // 15: mFrequency
                "\"M_HUI_BO_URL\" TEXT," + // 16: mHuiBoUrl
                "\"CUR_URL\" TEXT," + // 17: curUrl
                "\"IS_FROM_WIFI\" INTEGER NOT NULL ," + // 18: isFromWifi
                "\"IS_HIDE_IN_ALL\" INTEGER NOT NULL ," + // 19: isHideInAll
                "\"FAVOR_INSER_TIME\" INTEGER NOT NULL );"); // 20: favorInserTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LiveChannel entity) {
        // Statements are reused. Clearing makes a skipped null field go in as SQL NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so ordinal 0 binds at 1. A null id leaves _id unbound, and
            // SQLite then assigns a new key on insert.
            stmt.bindLong(1, id);
        }

        String mVid = entity.getCode();
        if (mVid != null) {
            stmt.bindString(2, mVid);
        }

        String mArea = entity.getGroupName();
        if (mArea != null) {
            stmt.bindString(3, mArea);
        }

        String showArea = entity.getLogo();
        if (showArea != null) {
            stmt.bindString(4, showArea);
        }

        String blockArea = entity.getDesc();
        if (blockArea != null) {
            stmt.bindString(5, blockArea);
        }

        String from = entity.getType();
        if (from != null) {
            stmt.bindString(6, from);
        }

        String mName = entity.getName();
        if (mName != null) {
            stmt.bindString(7, mName);
        }
        // Booleans are stored as 1 or 0 in INTEGER columns.
        stmt.bindLong(8, entity.isHidden() ? 1L : 0L);
        stmt.bindLong(9, entity.isLocked() ? 1L : 0L);
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getPosition());

        String mInitials = entity.getUrl();
        if (mInitials != null) {
            stmt.bindString(12, mInitials);
        }
        stmt.bindLong(13, entity.isPinned() ? 1L : 0L);
        stmt.bindLong(14, entity.isPlayable() ? 1L : 0L);
        stmt.bindLong(15, entity.isEnabled() ? 1L : 0L);

        String mFrequency = entity.getExtra();
        if (mFrequency != null) {
            stmt.bindString(16, mFrequency);
        }

        String mHuiBoUrl = entity.getSource();
        if (mHuiBoUrl != null) {
            stmt.bindString(17, mHuiBoUrl);
        }

        String curUrl = entity.getTag();
        if (curUrl != null) {
            stmt.bindString(18, curUrl);
        }
        stmt.bindLong(19, entity.isRecommended() ? 1L : 0L);
        stmt.bindLong(20, entity.isFixed() ? 1L: 0L);
        // The last column, ordinal 20, binds at index 21.
        stmt.bindLong(21, entity.getTimestamp());
    }

    /**
     * Same bindings as the DatabaseStatement overload. Any column change has to be made in both
     * methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LiveChannel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mVid = entity.getCode();
        if (mVid != null) {
            stmt.bindString(2, mVid);
        }

        String mArea = entity.getGroupName();
        if (mArea != null) {
            stmt.bindString(3, mArea);
        }

        String showArea = entity.getLogo();
        if (showArea != null) {
            stmt.bindString(4, showArea);
        }

        String blockArea = entity.getDesc();
        if (blockArea != null) {
            stmt.bindString(5, blockArea);
        }

        String from = entity.getType();
        if (from != null) {
            stmt.bindString(6, from);
        }

        String mName = entity.getName();
        if (mName != null) {
            stmt.bindString(7, mName);
        }
        stmt.bindLong(8, entity.isHidden() ? 1L : 0L);
        stmt.bindLong(9, entity.isLocked() ? 1L : 0L);
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getPosition());

        String mInitials = entity.getUrl();
        if (mInitials != null) {
            stmt.bindString(12, mInitials);
        }
        stmt.bindLong(13, entity.isPinned() ? 1L : 0L);
        stmt.bindLong(14, entity.isPlayable() ? 1L : 0L);
        stmt.bindLong(15, entity.isEnabled() ? 1L : 0L);

        String mFrequency = entity.getExtra();
        if (mFrequency != null) {
            stmt.bindString(16, mFrequency);
        }

        String mHuiBoUrl = entity.getSource();
        if (mHuiBoUrl != null) {
            stmt.bindString(17, mHuiBoUrl);
        }

        String curUrl = entity.getTag();
        if (curUrl != null) {
            stmt.bindString(18, curUrl);
        }
        stmt.bindLong(19, entity.isRecommended() ? 1L : 0L);
        stmt.bindLong(20, entity.isFixed() ? 1L: 0L);
        stmt.bindLong(21, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LiveChannel readEntity(Cursor cursor, int offset) {
        // Arguments follow the LiveChannel constructor's parameter order, which matches the column
        // order. A reordering in either silently swaps fields of the same type.
        LiveChannel entity = new LiveChannel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mVid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mArea
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // showArea
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // blockArea
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // from
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mName
                cursor.getShort(offset + 7) != 0, // mEpgId
                cursor.getShort(offset + 8) != 0, // mHuiBo
                cursor.getInt(offset + 9), // mSourceIndex
                cursor.getInt(offset + 10), // mTSSourceIndex
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mInitials
                cursor.getShort(offset + 12) != 0, // isFavroite
                cursor.getShort(offset + 13) != 0, // isHide
                cursor.getShort(offset + 14) != 0, // isDtv
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mFrequency
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mHuiBoUrl
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // curUrl
                cursor.getShort(offset + 18) != 0, // isFromWifi
                cursor.getShort(offset + 19) != 0, // isHideInAll
                cursor.getLong(offset + 20) // favorInserTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LiveChannel entity, int offset) {
        // Refills an existing entity in place, reading the same offsets as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true.
        entity.setHidden(cursor.getShort(offset + 7) != 0);
        entity.setLocked(cursor.getShort(offset + 8) != 0);
        entity.setSort(cursor.getInt(offset + 9));
        entity.setPosition(cursor.getInt(offset + 10));
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPinned(cursor.getShort(offset + 12) != 0);
        entity.setPlayable(cursor.getShort(offset + 13) != 0);
        entity.setEnabled(cursor.getShort(offset + 14) != 0);
        entity.setExtra(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSource(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTag(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRecommended(cursor.getShort(offset + 18) != 0);
        entity.setFixed(cursor.getShort(offset + 19) != 0);
        entity.setTimestamp(cursor.getLong(offset + 20));
    }

    @Override
    protected final Long updateKeyAfterInsert(LiveChannel entity, long rowId) {
        // After an insert the generated row id becomes the entity's id, so the same object can
        // later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LiveChannel entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LiveChannel entity) {
        // Unlike getKey, a null entity is not checked here. A null id means the entity has not
        // been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO issue UPDATE statements for LiveChannel rows.
        return true;
    }

}
