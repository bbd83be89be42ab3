/*
 * Holds one play record, a song id and the time it was played, as stored in the HISTORY table, and
 * lets it travel in a Parcel.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "HISTORY".
 */
public class History implements Parcelable{

    private long songId;
    private long timePlayed;

    public History() {
    }

    protected History(Parcel in) {
        // Reads the two longs in the order writeToParcel writes them, songId then timePlayed.
        // Since both are longs, swapping the order on either side would silently mix up the
        // fields.
        songId = in.readLong();
        timePlayed = in.readLong();
    }

    public History(long songId, long timePlayed) {
        this.songId = songId;
        this.timePlayed = timePlayed;
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeLong(timePlayed);
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }

}
