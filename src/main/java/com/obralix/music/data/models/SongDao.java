package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.a.a_2;
import org.greenrobot.a.b.c;
import org.greenrobot.a.e.f;
import org.greenrobot.a.e.g;

/**
 * DAO for table "SONG".
*/
public class SongDao extends a_2<Song, Long> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column position is the first argument; it matches the CREATE TABLE order and the offsets
         * used in readEntity.
         */
        public final static org.greenrobot.a.g Id = new org.greenrobot.a.g(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.a.g CursorId = new org.greenrobot.a.g(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static org.greenrobot.a.g Title = new org.greenrobot.a.g(2, String.class, "title", false, "TITLE");
        public final static org.greenrobot.a.g ArtistName = new org.greenrobot.a.g(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static org.greenrobot.a.g AlbumName = new org.greenrobot.a.g(4, String.class, "albumName", false, "ALBUM_NAME");
        public final static org.greenrobot.a.g Duration = new org.greenrobot.a.g(5, long.class, "duration", false, "DURATION");
        public final static org.greenrobot.a.g TrackNumber = new org.greenrobot.a.g(6, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static org.greenrobot.a.g Year = new org.greenrobot.a.g(7, int.class, "year", false, "YEAR");
        public final static org.greenrobot.a.g DateModified = new org.greenrobot.a.g(8, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static org.greenrobot.a.g AlbumId = new org.greenrobot.a.g(9, int.class, "albumId", false, "ALBUM_ID");
        public final static org.greenrobot.a.g ArtistId = new org.greenrobot.a.g(10, int.class, "artistId", false, "ARTIST_ID");
        public final static org.greenrobot.a.g Data = new org.greenrobot.a.g(11, String.class, "data", false, "DATA");
        public final static org.greenrobot.a.g NameFile = new org.greenrobot.a.g(12, String.class, "nameFile", false, "NAME_FILE");
        public final static org.greenrobot.a.g ExcludeOnlySongList = new org.greenrobot.a.g(13, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
        public final static org.greenrobot.a.g Exclude = new org.greenrobot.a.g(14, boolean.class, "exclude", false, "EXCLUDE");
        public final static org.greenrobot.a.g FolderId = new org.greenrobot.a.g(15, long.class, "folderId", false, "FOLDER_ID");
    }

    /**
     * These queries are built lazily once per DAO and reused, with only the parameter changing per
     * call.
     */
    private f<Song> playlist_SongListQuery;
    private f<Song> folder_SongListQuery;

    public SongDao(org.greenrobot.a.d.a_2 config) {
        super(config);
    }
    
    public SongDao(org.greenrobot.a.d.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.a.b.a_2 db, boolean ifNotExists) {
        // With ifNotExists the statement becomes a no-op on an existing table instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a(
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
    public static void dropTable(org.greenrobot.a.b.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.a(sql);
    }

    @Override
    protected final void bindValues(c stmt, Song entity) {
        // Clearing first matters because nullable columns are skipped when null; without it a
        // reused statement would keep the previous song's title, names or file name.
        stmt.d();
 
        Long id = entity.getId();
        // An unbound id lets AUTOINCREMENT pick the key on insert.
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getCursorId());
 
        String title = entity.getTitle();
        // Title, artist name, album name and file name are nullable columns, so null values are
        // simply left unbound and stored as NULL.
        if (title != null) {
            stmt.a(3, title);
        }
 
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.a(4, artistName);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.a(5, albumName);
        }
        stmt.a(6, entity.getDuration());
        stmt.a(7, entity.getTrackNumber());
        stmt.a(8, entity.getYear());
        stmt.a(9, entity.getDateModified());
        stmt.a(10, entity.getAlbumId());
        stmt.a(11, entity.getArtistId());
        // DATA is NOT NULL UNIQUE, so every song needs a distinct non-null value here or the write
        // fails.
        stmt.a(12, entity.getData());
 
        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.a(13, nameFile);
        }
        // Both flags are stored as 1 or 0; reading treats any non-zero value as true.
        stmt.a(14, entity.getExcludeOnlySongList() ? 1L: 0L);
        stmt.a(15, entity.getExclude() ? 1L: 0L);
        stmt.a(16, entity.getFolderId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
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
        // Android's bindString throws on null, so data must be set before insert or update.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so they come back as null rather than
        // through getString; NOT NULL columns are read directly.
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
        // This overload refills an existing entity in place and must set fields in the same column
        // order as the constructor overload.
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
        // The returned row id becomes the entity's id so it can be found and updated afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Song entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // A null entity throws here, whereas getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(long folderId) {
        // Locking on the DAO makes sure concurrent callers build the cached query only once.
        synchronized (this) {
            if (folder_SongListQuery == null) {
                g<Song> queryBuilder = queryBuilder();
                // The condition is built with a placeholder, and the real folder id is bound below
                // as parameter 0.
                queryBuilder.a(Properties.FolderId.a((Object)null));
                folder_SongListQuery = queryBuilder.c();
            }
        }
        // Parameter 0 is rebound with the caller's folder id on every call, so the cached query
        // serves any folder.
        f<Song> query = folder_SongListQuery.b();
        query.c(0, folderId);
        return query.c();
    }

    /** Internal query to resolve the "songList" to-many relationship of PlayList. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                g<Song> queryBuilder = queryBuilder();
                // Songs are joined to JoinSongWithPlayList on SongId and filtered on PlaylistId.
                queryBuilder.a(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId).a(JoinSongWithPlayListDao.Properties.PlaylistId.a(playlistId));
                playlist_SongListQuery = queryBuilder.c();
            }
        }
        f<Song> query = playlist_SongListQuery.b();
        // Parameter 0 is replaced with the current playlist id on every call, so the cached query
        // serves any playlist.
        query.c(0, playlistId);
        return query.c();
    }

}
