/*
 * Maps JoinSongWithPlayList objects, each linking a song id to a playlist id, to rows of
 * JOIN_SONG_WITH_PLAY_LIST. The _id column is the key: it is bound when present, read back as null
 * or a long, and set on the entity from the row id after an insert. Both link columns allow NULL
 * and carry no UNIQUE or foreign key constraint. The same pair can therefore be stored more than
 * once, and the ids are not checked against other tables.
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
 * DAO for table "JOIN_SONG_WITH_PLAY_LIST".
*/
public class JoinSongWithPlayListDao extends AbstractDao<JoinSongWithPlayList, Long> {

    public static final String TABLENAME = "JOIN_SONG_WITH_PLAY_LIST";

    /**
     * Properties of entity JoinSongWithPlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * SongId and PlaylistId are Long rather than long, so an entity can carry null for either,
         * matching the nullable columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property PlaylistId = new Property(2, Long.class, "playlistId", false, "PLAYLIST_ID");
    }

    public JoinSongWithPlayListDao(DaoConfig config) {
        super(config);
    }
    
    public JoinSongWithPlayListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without NOT NULL on SONG_ID and PLAYLIST_ID, a row may hold only one side of a link.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_SONG_WITH_PLAY_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER," + // 1: songId
                "\"PLAYLIST_ID\" INTEGER);"); // 2: playlistId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_SONG_WITH_PLAY_LIST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinSongWithPlayList entity) {
        // Clearing first leaves each null field unbound, and so NULL, rather than keeping the last
        // entity's value on this reused statement. A null id lets AUTOINCREMENT pick one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
 
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId.longValue());
        }
 
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId.longValue());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinSongWithPlayList entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
 
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JoinSongWithPlayList readEntity(Cursor cursor, int offset) {
        // Each of the three columns is checked with isNull, so a stored NULL comes back as null
        // instead of a number.
        JoinSongWithPlayList entity = new JoinSongWithPlayList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // playlistId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JoinSongWithPlayList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlaylistId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(JoinSongWithPlayList entity, long rowId) {
        // The row id SQLite returns is the _id, since _id is an INTEGER PRIMARY KEY. For example,
        // the third insert into a fresh table gets id 3 on both the row and the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JoinSongWithPlayList entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(JoinSongWithPlayList entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
