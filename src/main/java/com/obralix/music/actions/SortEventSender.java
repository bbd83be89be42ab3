/*
 * Turns sort menu choices into MusicEvent posts on the default EventBus, for subscribers on the
 * list screens. The event carries only its type, so a receiver cannot tell from it which option
 * within a tab was picked or which order was chosen.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.util.Log;

import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts sort-change events on the default EventBus. Every song option posts SONG_SORT, both album
 * options post ALBUM_SORT, the three artist options post ARTIST_SORT and the three playlist
 * options post PLAYLIST_SORT.
 */
public class SortEventSender {

    private Context context;

    public SortEventSender(Context context) {
        this.context = context;
    }

    public void postSongNameSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongAlbumSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongArtistSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongDurationSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.SONG_SORT));
    }

    public void postAlbumNameSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.ALBUM_SORT));
    }

    public void postAlbumTracksSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.ALBUM_SORT));
    }

    public void postArtistNameSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postArtistAlbumsSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postArtistTracksSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.ARTIST_SORT));
    }

    /**
     * The playlist option methods post PLAYLIST_SORT, as postSortForTab does for the playlist tab.
     */
    public void postPlaylistNameSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_SORT));
    }

    public void postPlaylistDateAddedSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_SORT));
    }

    public void postPlaylistDateModifiedSort() {
        EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_SORT));
    }

    /**
     * Matches the tag case-sensitively against "SONG", "ALBUM", "ARTIST" and "PLAYLIST"; the
     * checks exclude each other, so at most one event is posted, and any other tag posts none. A
     * null tag throws NullPointerException at the first equals. Example: "ALBUM" posts ALBUM_SORT.
     */
    public void postSortForTab(String tag) {
        if (tag.equals("SONG")) {
            EventBus.getDefault().post(new MusicEvent(EventType.SONG_SORT));
        }
        // The tag is logged on every call, before the album check, whichever tab it names.
        Log.d("devlog", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) {
            EventBus.getDefault().post(new MusicEvent(EventType.ALBUM_SORT));
        }

        if (tag.equals("ARTIST")) {
            EventBus.getDefault().post(new MusicEvent(EventType.ARTIST_SORT));
        }

        if (tag.equals("PLAYLIST")) {
            EventBus.getDefault().post(new MusicEvent(EventType.PLAYLIST_SORT));
        }
    }


}
