/*
 * Groups a song list into artist and album summaries, each emitted once as a list by an Observable
 * that does the work when subscribed. Artists and albums are matched by the string form of their
 * name through linear scans of what has been built so far, and a match raises the stored count in
 * place. Artwork URIs are the album-art base with the first matching song's album id appended.
 */
package com.obralix.music.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.content.ContentUris;
import android.net.Uri;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SongGrouper {
    /**
     * Example: songs (A, X), (A, Y), (B, X) give A with 2 tracks and 2 albums and B with 1 track
     * and 0 albums, because X was first seen under A and albums are credited only to the artist of
     * their first song.
     */
    public static Observable<List<Artist>> groupArtists(List<Song> songData) {
        return Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> {
            ArrayList<Artist> artists = new ArrayList<>();
            ArrayList<Album> albums = new ArrayList<>();
            if (songData != null && !songData.isEmpty()) {
                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                for (Song song : songData) {
                    // String.valueOf turns a null name into "null", so songs without an artist
                    // share that entry; a song that throws is logged and skipped.
                    try {
                        // Check for Artist
                        if (!incrementArtistTracks(String.valueOf(song.artistName), artists, song)) {
                            Uri artwork_uri = ContentUris.withAppendedId(artworkUri, song.albumId);
                            // A new artist starts with one track and no album; its albums are
                            // counted by incrementArtistAlbums below as each is found.
                            Artist artist = new Artist(String.valueOf(song.artistName), 1, 0, artwork_uri);
                            artists.add(artist);
                        }
                        // Check for Albums
                        if (!incrementAlbumTracks(String.valueOf(song.albumName), albums, song)) {
                            Uri artwork_uri = ContentUris.withAppendedId(artworkUri, song.albumId);
                            Album album = new Album(song.albumId, String.valueOf(song.albumName), song.getArtistName(), 1, artwork_uri);
                            albums.add(album);
                            // Runs only when the album is new, which is how each album counts once
                            // toward an artist.
                            incrementArtistAlbums(String.valueOf(song.artistName), artists);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
            // Emitted even for null or empty input, as an empty list.
            emitter.onNext(artists);
            emitter.onComplete();
        });
    }

    public static Observable<List<Album>> groupAlbums(List<Song> songData) {
        return Observable.create((ObservableOnSubscribe<List<Album>>) emitter -> {
            ArrayList<Album> albums = new ArrayList<>();
            if (songData != null && !songData.isEmpty()) {
                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                for (Song song : songData) {
                    // Albums match by title alone, so same-titled albums from different artists
                    // merge into the first one seen, keeping its id, artist and artwork.
                    try {
                        // Check for album
                        if (!incrementAlbumTracks(String.valueOf(song.albumName), albums, song)) {
                            Uri artwork_uri = ContentUris.withAppendedId(artworkUri, song.albumId);
                            Album album = new Album(song.albumId, String.valueOf(song.albumName),
                                    String.valueOf(song.artistName), 1, artwork_uri);
                            albums.add(album);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
            emitter.onNext(albums);
            emitter.onComplete();
        });
    }

    /**
     * Adds one track to the first artist with an equal name and returns true. A null or empty name
     * or an empty list returns false, so each such song makes a new artist entry in groupArtists.
     */
    public static boolean incrementArtistTracks(String artist_name, List<Artist> artists, Song track) {
        if (artist_name == null || artist_name.isEmpty() || artists.isEmpty())
            return false;
        boolean found = false;
        for (Artist artist : artists) {
            if (artist == null)
                continue;
            try {
                if (artist.getArtistName() == null || !artist.getArtistName().equals(artist_name))
                    continue;
                found = true;
                artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * The first album with an equal name gets one more track and true is returned; a null or empty
     * name never matches.
     */
    public static boolean incrementAlbumTracks(String album_name, List<Album> albums, Song track) {
        if (album_name == null || album_name.isEmpty() || albums.isEmpty())
            return false;
        boolean found = false;
        for (Album album : albums) {
            if (album == null)
                continue;
            try {
                if (album.getAlbumName() != null && album.getAlbumName().equals(album_name)) {
                    found = true;
                    album.setNoOfTracks(album.getNoOfTracks() + 1);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Increments the album count of the matching artist in the list of artists
     *
     * @param artist_name name of the artist to update
     */
    public static void incrementArtistAlbums(String artist_name, List<Artist> artists) {
        // With no artist of that name, or an empty list, every count stays unchanged; only the
        // first match is raised.
        if (artist_name == null || artist_name.isEmpty() || artists.isEmpty())
            return;
        for (Artist artist : artists) {
            if (artist == null)
                continue;
            try {
                if (artist.getArtistName() != null && artist.getArtistName().equals(artist_name)) {
                    artist.setNoOfAlbums(artist.getNoOfAlbums() + 1);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
