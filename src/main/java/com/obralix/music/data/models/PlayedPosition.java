/*
 * Holds a song id and a finishing time, the two values stored per row of PLAYED_POSITION, and can
 * be written to and rebuilt from a Parcel.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "PLAYED_POSITION".
 */
public class PlayedPosition implements Parcelable {

    private long songId;
    private long timeFinished;

    public PlayedPosition() {
    }

    protected PlayedPosition(Parcel in) {
        // Must read songId then timeFinished, the order writeToParcel writes them. Both fields are
        // longs, so a mismatch would swap the values without any error.
        songId = in.readLong();
        timeFinished = in.readLong();
    }

    public PlayedPosition(long songId, long timeFinished) {
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    public static final Creator<PlayedPosition> CREATOR = new Creator<PlayedPosition>() {
        @Override
        public PlayedPosition createFromParcel(Parcel in) {
            return new PlayedPosition(in);
        }

        @Override
        public PlayedPosition[] newArray(int size) {
            return new PlayedPosition[size];
        }
    };

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getTimeFinished() {
        return timeFinished;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeLong(timeFinished);
    }

}
