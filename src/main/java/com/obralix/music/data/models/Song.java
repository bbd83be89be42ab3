/*
 * Holds one scanned audio file's tags, media-store ids, file path and exclusion flags as a
 * database row. Equality and hashing use only the file path (data). Sets, indexOf, remove and
 * contains therefore treat two objects with the same path as one song, whatever their ids or tags.
 * The eleven-argument constructor builds an unsaved song straight from media-store columns.
 */
package com.obralix.music.data.models;

import java.io.File;

/**
 * Entity mapped to table "SONG": one audio file found by the media scan. Two songs are equal when
 * they stand for the same file.
 */
public class Song {

    /** The song the player reports while nothing is loaded; compared by identity. */
    public static final Song EMPTY_SONG = new Song(-1, "", 0, 0, 0, "", 0, -1, "", -1, "");

    /**
     * Null until the song is stored. MusicService skips its history, play count and
     * played-position writes for songs without an id.
     */
    private Long id;
    /**
     * The media-store row id. When id is null, the service's replaceSong matches queue entries by
     * this value instead.
     */
    public int cursorId;
    public String title;
    public String artistName;
    public String albumName;
    /**
     * Stored as given by the media store. The media session reports this value as the track
     * length.
     */
    public long duration;
    private int trackNumber;
    private int year;
    public long dateModified;
    /**
     * albumId is -1 in EMPTY_SONG.
     */
    public int albumId;
    private int artistId;
    /**
     * The file path. It alone decides equals and hashCode, and it is what the player opens.
     */
    public String data;
    /**
     * Only the last path segment of data, set by the media-store constructor through File.getName.
     */
    private String nameFile;
    private boolean excludeOnlySongList;
    private boolean exclude;
    /**
     * Left at 0 by the media-store constructor; the song has no folder until one is assigned.
     */
    private long folderId;

    public Song() {
    }

    public Song(Long id, int cursorId, String title, String artistName, String albumName,
                long duration, int trackNumber, int year, long dateModified, int albumId,
                int artistId, String data, String nameFile, boolean excludeOnlySongList,
                boolean exclude, long folderId) {
        this.id = id;
        this.cursorId = cursorId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.year = year;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.artistId = artistId;
        this.data = data;
        this.nameFile = nameFile;
        this.excludeOnlySongList = excludeOnlySongList;
        this.exclude = exclude;
        this.folderId = folderId;
    }

    /**
     * A song read from the media store; its file name is taken from the path.
     */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, int albumId, String albumName, int artistId, String artistName) {
        // Builds an unsaved song: id is null, both exclude flags are false and folderId is 0. A
        // null data would make new File throw NullPointerException.
        this(null, cursorId, title, artistName, albumName, duration, trackNumber, year,
                dateModified, albumId, artistId, data, new File(data).getName(), false, false, 0);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNameFile() {
        return nameFile;
    }

    public void setNameFile(String nameFile) {
        this.nameFile = nameFile;
    }

    public boolean getExcludeOnlySongList() {
        return excludeOnlySongList;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Override
    public boolean equals(Object o) {
        // Two songs with null data are equal only if they are the same object.
        return this == o || (o instanceof Song && data != null && data.equals(((Song) o).data));
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same path gives the same hash, and a null path hashes to
        // 0.
        return data == null ? 0 : data.hashCode();
    }
}
