/*
 * Maps Song entities to the 16-column SONG table for greenDAO, and back again. Each Properties
 * ordinal is the column position in createTable; binding uses ordinal plus one, and reading uses
 * cursor offset plus ordinal. Four text columns can be NULL: title, artist name, album name and
 * file name. Those are skipped when binding and read back as null, while every other column is
 * always bound. Two lazily built queries return the songs for a folder id or, through the
 * JoinSongWithPlayList table, for a playlist. Each query is built once under the DAO's lock and
 * then used through a per-thread copy, with parameter 0 set on each call.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SONG".
*/
public class SongDao extends AbstractDao<Song, Long> {

    /**
     * Table name used by the CREATE and DROP statements; it must match the quoted name in both.
     */
    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Entry order mirrors createTable: Id is column 0 and FolderId is column 15, so bind
         * indexes run from 1 to 16.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ArtistName = new Property(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property AlbumName = new Property(4, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property TrackNumber = new Property(6, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property Year = new Property(7, int.class, "year", false, "YEAR");
        public final static Property DateModified = new Property(8, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property AlbumId = new Property(9, int.class, "albumId", false, "ALBUM_ID");
        public final static Property ArtistId = new Property(10, int.class, "artistId", false, "ARTIST_ID");
        public final static Property Data = new Property(11, String.class, "data", false, "DATA");
        public final static Property NameFile = new Property(12, String.class, "nameFile", false, "NAME_FILE");
        public final static Property ExcludeOnlySongList = new Property(13, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
        public final static Property Exclude = new Property(14, boolean.class, "exclude", false, "EXCLUDE");
        /**
         * Column filtered by _queryFolder_SongList.
         */
        public final static Property FolderId = new Property(15, long.class, "folderId", false, "FOLDER_ID");
    }

    /**
     * Each of these two queries is created on its first use and then reused. Their creation is
     * guarded by synchronized (this).
     */
    private Query<Song> playlist_SongListQuery;
    private Query<Song> folder_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }
    
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when SONG already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATA is NOT NULL UNIQUE, so two songs with the same data value cannot both be stored;
        // TITLE, ARTIST_NAME, ALBUM_NAME and NAME_FILE have no NOT NULL and accept NULL.
        db.execSQL(
                "CREATE TABLE " + constraint + "\"SONG\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
            "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
            "\"TITLE\" TEXT," + // 2: title
            "\"ARTIST_NAME\" TEXT," + // 3: artistName
            "\"ALBUM_NAME\" TEXT," + // 4: albumName
            "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
            "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 6: trackNumber
            "\"YEAR\" INTEGER NOT NULL ," + // 7: year
            "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 8: dateModified
            "\"ALBUM_ID\" INTEGER NOT NULL ," + // 9: albumId
            "\"ARTIST_ID\" INTEGER NOT NULL ," + // 10: artistId
            "\"DATA\" TEXT NOT NULL UNIQUE ," + // 11: data
            "\"NAME_FILE\" TEXT," + // 12: nameFile
            "\"EXCLUDE_ONLY_SONG_LIST\" INTEGER NOT NULL ," + // 13: excludeOnlySongList
            "\"EXCLUDE\" INTEGER NOT NULL ," + // 14: exclude
            "\"FOLDER_ID\" INTEGER NOT NULL );"); // 15: folderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Clearing is required because null strings are skipped below. Without it, a skipped index
        // would keep the value bound for the previous row instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int cursor id is widened to long for binding.
        stmt.bindLong(2, entity.getCursorId());
 
        // A null title leaves index 3 unbound, which stores SQL NULL; the same pattern follows for
        // the artist name, album name and file name.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getAlbumId());
        stmt.bindLong(11, entity.getArtistId());
        // Bound with no null check, matching the NOT NULL UNIQUE column.
        stmt.bindString(12, entity.getData());
 
        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(13, nameFile);
        }
        // Each boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(14, entity.getExcludeOnlySongList() ? 1L: 0L);
        stmt.bindLong(15, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(16, entity.getFolderId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        // Same order and null handling as the DatabaseStatement overload; both must change
        // together when a column is added or moved.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getAlbumId());
        stmt.bindLong(11, entity.getArtistId());
        stmt.bindString(12, entity.getData());
 
        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(13, nameFile);
        }
        stmt.bindLong(14, entity.getExcludeOnlySongList() ? 1L: 0L);
        stmt.bindLong(15, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(16, entity.getFolderId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Checks for NULL only on the id and the four nullable text columns. The other columns are
        // NOT NULL, so they are read directly as int, long or string.
        Song entity = new Song( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artistName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumName
            cursor.getLong(offset + 5), // duration
            cursor.getInt(offset + 6), // trackNumber
            cursor.getInt(offset + 7), // year
            cursor.getLong(offset + 8), // dateModified
            cursor.getInt(offset + 9), // albumId
            cursor.getInt(offset + 10), // artistId
            cursor.getString(offset + 11), // data
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // nameFile
            cursor.getShort(offset + 13) != 0, // excludeOnlySongList
            cursor.getShort(offset + 14) != 0, // exclude
            cursor.getLong(offset + 15) // folderId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtistName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbumName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setTrackNumber(cursor.getInt(offset + 6));
        entity.setYear(cursor.getInt(offset + 7));
        entity.setDateModified(cursor.getLong(offset + 8));
        entity.setAlbumId(cursor.getInt(offset + 9));
        entity.setArtistId(cursor.getInt(offset + 10));
        entity.setData(cursor.getString(offset + 11));
        entity.setNameFile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExcludeOnlySongList(cursor.getShort(offset + 13) != 0);
        entity.setExclude(cursor.getShort(offset + 14) != 0);
        entity.setFolderId(cursor.getLong(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // For example, an insert that returns row id 42 sets the entity's id to 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Song entity) {
        // Returns null for a null entity, whereas hasKey dereferences its argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // An entity with a null id counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh existing Song objects through the in-place readEntity overload.
        return true;
    }
    
    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(long folderId) {
        // The lock ensures that two threads making a first call at the same moment build and store
        // only one query.
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // The eq(null) condition creates parameter slot 0, which is filled with the real
                // folder id on each call.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb callers on other threads.
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        // For example, folderId 3 returns every song whose FOLDER_ID is 3.
        query.setParameter(0, folderId);
        return query.list();
    }

    /** Internal query to resolve the "songList" to-many relationship of PlayList. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // Joins the join table on its SongId column and filters on its PlaylistId. The
                // playlistId given when the query is first built is only an initial value for
                // parameter 0.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId).where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        // Replaces the parameter for each call. If the query was first built for playlist 5, a
        // later call with 9 still returns the songs of playlist 9.
        query.setParameter(0, playlistId);
        return query.list();
    }

}
