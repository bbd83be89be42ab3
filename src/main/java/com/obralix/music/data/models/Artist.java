/*
 * Holds one artist's name, track count, album count and cover Uri, and carries them across a
 * Parcel. The constructor taking a Parcel reads the fields back in the same order that
 * writeToParcel writes them. The two counts can be changed after construction; the name and the
 * cover are fixed.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist grouped from the scanned songs, with its track and album counts and a cover.
 */
public class Artist implements Parcelable {

    private final String artistName;
    /**
     * The counts are not final, so the code that groups songs can add to them as it finds more
     * tracks and albums for the same artist.
     */
    private int noOfTracks;
    private int noOfAlbums;
    private final Uri artworkUri;

    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri artworkUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.artworkUri = artworkUri;
    }

    protected Artist(Parcel in) {
        // Reads name, track count, album count and cover in that order. This must stay in step
        // with writeToParcel, because a Parcel has no field names.
        this(in.readString(), in.readInt(), in.readInt(), in.<Uri>readParcelable(Uri.class.getClassLoader()));
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        // The cover Uri is written as a nested Parcelable. The Parcel constructor reads it back
        // with the Uri class loader.
        dest.writeParcelable(artworkUri, flags);
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }
}
