/*
 * Maps Playlist entities to rows of the PLAYLIST table for greenDAO, and back again. Each entry in
 * Properties gives an ordinal that matches the column's position in createTable. bindValues uses
 * that ordinal plus one as the 1-based bind index, and readEntity reads the cursor at offset plus
 * the ordinal. The constructor that takes a session keeps it so that attachEntity can hand it to
 * each entity it attaches. After an insert, updateKeyAfterInsert writes the generated row id back
 * into the entity.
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
 * DAO for table "PLAYLIST".
*/
public class PlaylistDao extends AbstractDao<Playlist, Long> {

    /**
     * Table name used by the CREATE and DROP statements below; it must match the quoted name in
     * both.
     */
    public static final String TABLENAME = "PLAYLIST";

    /**
     * Properties of entity Playlist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: 0 here is read at offset + 0 and bound at
         * index 1, so reordering these entries means changing createTable, bindValues and
         * readEntity together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlaylistName = new Property(1, String.class, "playlistName", false, "PLAYLIST_NAME");
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property Modified = new Property(4, long.class, "modified", false, "MODIFIED");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to every entity.
     */
    private DaoSession daoSession;


    public PlaylistDao(DaoConfig config) {
        super(config);
    }
    
    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ..." and does
        // nothing when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because PLAYLIST_NAME is UNIQUE, inserting a second playlist with an existing name fails
        // on the constraint instead of adding a duplicate row.
        db.execSQL(
                "CREATE TABLE " + constraint + "\"PLAYLIST\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
            "\"PLAYLIST_NAME\" TEXT NOT NULL UNIQUE ," + // 1: playlistName
            "\"FAVORITE\" INTEGER NOT NULL ," + // 2: favorite
            "\"CREATED\" INTEGER NOT NULL ," + // 3: created
            "\"MODIFIED\" INTEGER NOT NULL );"); // 4: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYLIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Playlist entity) {
        // The statement is reused across rows. Clearing it matters because a null id leaves index
        // 1 unbound, so it goes in as NULL and SQLite assigns the next AUTOINCREMENT id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL column.
        stmt.bindString(2, entity.getPlaylistName());
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, and readEntity
        // turns any nonzero value back into true.
        stmt.bindLong(3, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Playlist entity) {
        // Same binding order as the DatabaseStatement variant; a column change must be made in
        // both overloads.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPlaylistName());
        stmt.bindLong(3, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
    }

    @Override
    protected final void attachEntity(Playlist entity) {
        super.attachEntity(entity);
        // Gives the loaded or inserted entity the session kept by this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row whose _id column is NULL; otherwise returns the stored id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Playlist readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row; a FAVORITE value of 0 gives false, and any other value
        // gives true.
        Playlist entity = new Playlist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // playlistName
            cursor.getShort(offset + 2) != 0, // favorite
            cursor.getLong(offset + 3), // created
            cursor.getLong(offset + 4) // modified
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Playlist entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylistName(cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setModified(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Playlist entity, long rowId) {
        // For example, an insert that returns row id 7 sets the entity's id to 7, so a later
        // getKey call returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Playlist entity) {
        // Tolerates a null entity by returning null, unlike hasKey, which dereferences its
        // argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Playlist entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh existing entity objects through the in-place
        // readEntity overload.
        return true;
    }
    
}
