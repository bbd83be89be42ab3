/*
 * Ties the six entity tables to one SQLite schema. Static helpers create or drop every table, and
 * the nested open helpers call them when Android creates or upgrades the database file. An
 * instance registers each DAO class so it can hand out sessions. The usual path is open helper,
 * then getWritableDb, then a DaoMaster on that database, then newSession, as newDevSession shows.
 * The table lists in createAllTables, dropAllTables and the constructor must change together.
 */
package com.obralix.music.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAO classes, manages all DB tables;
 * can create new DB sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes Android call onUpgrade on any database stored with a lower number. With
     * DevOpenHelper, a file at version 1 opened with 2 has all its tables dropped and rebuilt.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each statement adds IF NOT EXISTS, so tables that already exist
        // are skipped instead of failing.
        FolderDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        SongDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        FolderDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        JoinSongWithPlayListDao.dropTable(db, ifExists);
        PlayedPositionDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        SongDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives plain CREATE TABLE, which fits a file that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in every table is lost; onCreate then rebuilds the empty tables at the new
            // version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registered class gets a config in daoConfigMap, which newSession hands to
        // DaoSession. A class left out here has no entry when DaoSession looks it up.
        super(db, SCHEMA_VERSION);
        registerDaoClass(FolderDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(PlayedPositionDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(SongDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses IdentityScopeType.Session as the default scope type for the per-session configs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Each call builds a fresh session over the same database; the type decides how loaded
        // entities are cached by key inside it.
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens the database with a {@link DevOpenHelper} and returns a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade before the
        // session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
}
