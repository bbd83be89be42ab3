/*
 * Maps Folder objects to rows of the FOLDER table and back. bindValues writes an entity's fields
 * into a statement in column order, and the readEntity methods rebuild or refill an entity from a
 * cursor, starting at a given column offset. The id column is the key: after an insert the new row
 * id is written back into the entity. Each loaded entity is given this DAO's session.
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
 * DAO for table "FOLDER".
*/
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position, one less than the bind index and
         * equal to the cursor offset added in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null
     * and attachEntity passes null to entities.
     */
    private DaoSession daoSession;

    public FolderDao(DaoConfig config) {
        super(config);
    }
    
    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PATH is NOT NULL UNIQUE, so two folders with the same path cannot both be stored, while
        // NAME may be null. When no id is bound, AUTOINCREMENT lets SQLite pick an id never used
        // before in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT NOT NULL UNIQUE ," + // 2: path
                "\"CREATED\" INTEGER NOT NULL );"); // 3: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Clearing first makes any parameter not bound below, such as a null id or name, go in as
        // NULL rather than keep the previous entity's value on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Path is bound without a null check, so it must be non-null here: the column is NOT NULL
        // and SQLiteStatement.bindString rejects null.
        stmt.bindString(3, entity.getPath());
        stmt.bindLong(4, entity.getCreated());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindString(3, entity.getPath());
        stmt.bindLong(4, entity.getCreated());
    }

    @Override
    protected final void attachEntity(Folder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving null for a NULL _id. Offset 4, for example, reads
        // column 4 when the Folder columns follow four others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // Path and created are read without isNull checks, which fits their NOT NULL columns.
        Folder entity = new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3) // created
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.getString(offset + 2));
        entity.setCreated(cursor.getLong(offset + 3));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, which for an INTEGER PRIMARY KEY
        // column is the _id itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Folder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Folder entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
