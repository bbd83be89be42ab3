/*
 * Holds a folder row (id, name, path, creation time) and parcels it, writing a missing id as -1.
 * When the entity is attached to a DaoSession, its songs are fetched from the song DAO by this
 * folder's id on the first getSongList call. The result is then kept until resetSongList clears
 * it. Without an attached session, getSongList throws instead of querying.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "FOLDER": a directory that holds scanned songs. Its song list is read
 * from the database on first use.
 */
public class Folder implements Parcelable {

    /**
     * A null id means the row has not been stored yet.
     */
    private Long id;
    private String name;
    private String path;
    private long created;

    /**
     * Null means the songs are not loaded yet. They are filled lazily and cleared by
     * resetSongList.
     */
    private List<Song> songList;
    /**
     * transient, so the session is never serialized. It is not parceled either, so a Folder
     * rebuilt from a Parcel is detached until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    public Folder() {
    }

    public Folder(Long id, String name, String path, long created) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.created = created;
    }

    public Folder(String name, String path, long created) {
        this(null, name, path, created);
    }

    /**
     * Read order must match writeToParcel: id (-1 for none), name, path, created.
     */
    protected Folder(Parcel in) {
        long parcelId = in.readLong();
        // -1 is the marker for "no id", so a stored id of exactly -1 would also come back as null.
        id = parcelId == -1 ? null : parcelId;
        name = in.readString();
        path = in.readString();
        created = in.readLong();
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel cannot carry a null Long, so a null id is written as -1. The Parcel constructor
        // maps it back.
        dest.writeLong(id == null ? -1 : id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(created);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /** The folder's songs, queried once and kept until resetSongList. */
    public List<Song> getSongList() {
        // The query runs outside the lock, and only the first list assigned is kept. If two
        // threads race, one result is dropped, and both callers get the same cached list.
        if (songList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Song> songs = daoSession.getSongDao()._queryFolder_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songs;
                }
            }
        }
        return songList;
    }

    public synchronized void resetSongList() {
        songList = null;
    }

    /**
     * Called by the DAO when it loads or inserts the entity. Until then getSongList cannot query.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
