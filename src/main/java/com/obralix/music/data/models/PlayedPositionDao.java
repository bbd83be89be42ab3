/*
 * Maps PlayedPosition objects to the PLAYED_POSITION table, which has no key column. The key type
 * is Void, so every key method returns null or false. Rows are handled only through SONG_ID and
 * TIME_FINISHED, in that order.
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
 * DAO for table "PLAYED_POSITION".
*/
public class PlayedPositionDao extends AbstractDao<PlayedPosition, Void> {

    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 and 1 line up with bind indexes 1 and 2 and cursor offsets +0 and +1;
         * neither property is a primary key.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished = new Property(1, long.class, "timeFinished", false, "TIME_FINISHED");
    }

    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }
    
    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID is UNIQUE, so at most one finishing time is stored per song, and a second insert
        // for the same song fails on the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 1: timeFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
        // Both values are primitive longs, so each is always bound and the NOT NULL columns never
        // receive NULL.
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Nothing is read, as there is no key column.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        // SONG_ID is read at the offset itself, since the table has no _id column in front of it.
        PlayedPosition entity = new PlayedPosition( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1) // timeFinished
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimeFinished(cursor.getLong(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PlayedPosition entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PlayedPosition entity) {
        // False for every entity, consistent with getKey returning null.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
