/*
 * Holds one album, fixed at construction apart from its track count, and passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: id, name, info, track count, cover Uri.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album grouped from the scanned songs: its name, the line shown under it (the artist), its
 * track count and its cover.
 */
public class Album implements Parcelable {

    private final int albumId;
    private final String albumName;
    private final String albumInfo;
    private int noOfTracks;
    private final Uri albumArtUri;

    public Album(int albumId, String albumName, String albumInfo, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumInfo = albumInfo;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    protected Album(Parcel in) {
        // Reads back in exactly the order writeToParcel writes; changing either side without the
        // other would shift every following field.
        this(in.readInt(), in.readString(), in.readString(), in.readInt(),
                in.<Uri>readParcelable(Uri.class.getClassLoader()));
    }

    /**
     * Used by Parcel to rebuild albums and arrays of albums from a parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeString(albumInfo);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArtUri, flags);
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /**
     * The only setter; every other field is final and set once in the constructor.
     */
    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }
}
