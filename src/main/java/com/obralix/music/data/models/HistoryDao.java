/*
 * Maps History objects to the HISTORY table, which has no key column. The key type is Void, so
 * readKey, getKey and updateKeyAfterInsert give null and hasKey gives false. Rows are written and
 * read only through SONG_ID then TIME_PLAYED.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<History, Void> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 and 1 match bind indexes 1 and 2 and cursor offsets +0 and +1.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(1, long.class, "timePlayed", false, "TIME_PLAYED");
    }

    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID is UNIQUE, so the table holds at most one row per song, and a second insert for
        // the same song violates the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL );"); // 1: timePlayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        stmt.clearBindings();
        // Both fields are primitive longs, so each is always bound and no NULL can reach the NOT
        // NULL columns.
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No column holds a key, so nothing is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Columns start at the offset itself, as there is no _id column in front of SONG_ID.
        History entity = new History( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1) // timePlayed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimePlayed(cursor.getLong(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(History entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(History entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(History entity) {
        // Together with getKey returning null, no History entity is ever treated as having a key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
