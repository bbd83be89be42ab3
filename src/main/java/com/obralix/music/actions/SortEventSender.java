package com.obralix.music.actions;

import android.content.Context;
import android.util.Log;

import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;

/**
 * Posts sort-change events on the default EventBus. Every song option posts SONG_SORT, both album
 * options post ALBUM_SORT, and the three artist options post ARTIST_SORT.
 */
public class SortEventSender {

    private Context context;

    public SortEventSender(Context context) {
        this.context = context;
    }

    public void postSongNameSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongAlbumSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongArtistSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_SORT));
    }

    public void postSongDurationSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_SORT));
    }

    public void postAlbumNameSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ALBUM_SORT));
    }

    public void postAlbumTracksSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ALBUM_SORT));
    }

    public void postArtistNameSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postArtistAlbumsSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postArtistTracksSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    /**
     * The playlist option methods post ARTIST_SORT, but postSortForTab posts PLAYLIST_SORT for the
     * playlist tab.
     */
    public void postPlaylistNameSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postPlaylistDateAddedSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    public void postPlaylistDateModifiedSort() {
        org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
    }

    /**
     * Tags that are not recognised post nothing.
     */
    public void postSortForTab(String tag) {
        if (tag.equals("SONG")) {
            org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.SONG_SORT));
        }
        Log.d("devlog", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) {
            org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ALBUM_SORT));
        }

        if (tag.equals("ARTIST")) {
            org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.ARTIST_SORT));
        }

        if (tag.equals("PLAYLIST")) {
            org.greenrobot.eventbus.c.a().c(new MusicEvent(EventType.PLAYLIST_SORT));
        }
    }


}
