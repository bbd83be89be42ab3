package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.a.a_2;
import org.greenrobot.a.b.c;
import org.greenrobot.a.g;

/**
 * DAO for table "PLAYED_POSITION".
*/
public class PlayedPositionDao extends a_2<PlayedPosition, Void> {

    /**
     * PlayedPosition has no primary key (Void key type); SONG_ID is unique, so one row per song.
     */
    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static g SongId = new g(0, long.class, "songId", false, "SONG_ID");
        public final static g TimeFinished = new g(1, long.class, "timeFinished", false, "TIME_FINISHED");
    }

    public PlayedPositionDao(org.greenrobot.a.d.a_2 config) {
        super(config);
    }
    
    public PlayedPositionDao(org.greenrobot.a.d.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.b.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 1: timeFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.a.b.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(c stmt, PlayedPosition entity) {
        // Both columns are NOT NULL longs, so both are always bound.
        stmt.d();
        stmt.a(1, entity.getSongId());
        stmt.a(2, entity.getTimeFinished());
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
        // No key column exists, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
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
        // Always null, so key-based lookups cannot find a row.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PlayedPosition entity) {
        // Always false since the table has no key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
