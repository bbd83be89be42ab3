/*
 * Exercises the library's data layer without any screen. TestLibrary.addSong puts songs into the
 * media provider and scan runs the app's media scan into the database. Each test then reads or
 * changes data through GreenDAOHelper, SongGrouper, the loaders, the excluded-folder calls or
 * AppPreferences. Rx is made synchronous before each test, so scans and groupings finish on the
 * calling thread, and is reset after it. A scan returns its songs sorted by name, which is why
 * tests pick them by index.
 */
package com.obralix.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.pathOf;
import static com.obralix.music.TestLibrary.scan;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.obralix.music.TestLibrary;
import com.obralix.music.actions.ExcludedFolders;
import com.obralix.music.actions.SongGrouper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.loader.MostPlayedSongLoader;
import com.obralix.music.pservices.loader.RecentlyAddedSongLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * The library's data jobs, from songs put into the media provider through the scan into the
 * database and every list read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {
    /**
     * The Robolectric application, for preferences and the content resolver.
     */
    private Application app;
    /**
     * Taken from the DatabaseManager singleton in setUp; versionOneDatabaseIsUpgraded replaces it
     * after reinitialising the manager.
     */
    private GreenDAOHelper dao;

    @Before
    public void setUp() {
        // Set before the first scan, so the scan's Rx work completes inside scan().
        TestLibrary.synchronousRx();
        app = TestLibrary.app();
        dao = DatabaseManager.getInstance().getDaoHelper();
    }

    @After
    public void tearDown() {
        TestLibrary.resetRx();
    }

    /**
     * Reads the title field directly and returns a List, so results compare with Arrays.asList.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    /**
     * Alpha and Beta first scan as two songs. Then Alpha's provider title changes and Beta's file
     * is deleted while its provider row stays. The rescan keeps Alpha with the new title and drops
     * Beta.
     */
    @Test
    public void scanAddsNewSongsKeepsChangedOnesAndDropsVanishedOnes() throws Exception {
        Uri first = addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        Uri second = addSong("Rock", "Beta", "Ann", "One", 180000, 20);
        List<Song> songs = scan();
        assertEquals(2, songs.size());
        Song alpha = songs.get(0);
        // The stored file name is the name of the file addSong created.
        assertEquals(new File(pathOf(first)).getName(), alpha.getNameFile());

        ContentValues changed = new ContentValues();
        changed.put(MediaStore.Audio.Media.TITLE, "Alpha Two");
        app.getContentResolver().update(first, changed, null, null);
        assertTrue(new File(pathOf(second)).delete());
        songs = scan();
        assertEquals(1, songs.size());
        assertEquals("Alpha Two", songs.get(0).title);
        // The same id means the changed song was updated in place, not added again.
        assertEquals(alpha.getId(), songs.get(0).getId());
    }

    /**
     * Each order puts the songs differently. By artist, Abe, Bea, Cole gives gamma, Alpha, beta,
     * and by album Xu, Yon, Zed gives the same. By duration, 100000, 200000, 300000 gives Alpha,
     * gamma, beta, and by date modified descending, 30, 20, 10 gives beta, gamma, Alpha.
     */
    @Test
    public void songsAreListedInEachSortOrder() throws Exception {
        addSong("Mix", "beta", "Cole", "Zed", 300000, 30);
        addSong("Mix", "Alpha", "Bea", "Yon", 100000, 10);
        addSong("Mix", "gamma", "Abe", "Xu", 200000, 20);
        scan();
        assertEquals(titles(dao.getSongList(SongSort.NAME, true)), java.util.Arrays.asList("Alpha", "beta", "gamma"));
        assertEquals(titles(dao.getSongList(SongSort.NAME, false)), java.util.Arrays.asList("gamma", "beta", "Alpha"));
        assertEquals(titles(dao.getSongList(SongSort.ARTIST, true)), java.util.Arrays.asList("gamma", "Alpha", "beta"));
        assertEquals(titles(dao.getSongList(SongSort.ALBUM, true)), java.util.Arrays.asList("gamma", "Alpha", "beta"));
        assertEquals(titles(dao.getSongList(SongSort.DURATION, true)), java.util.Arrays.asList("Alpha", "gamma", "beta"));
        assertEquals(titles(dao.getSongList(SongSort.DATE_MODIFIED, false)), java.util.Arrays.asList("beta", "gamma", "Alpha"));
    }

    /**
     * The 4000 ms song is listed while the setting is off and hidden once it is on with a 10000 ms
     * limit. No rescan runs between, so the limit applies when the list is read.
     */
    @Test
    public void shortSongsAreHiddenOnlyWhileTheSettingIsOn() throws Exception {
        addSong("Mix", "Jingle", "Ann", "One", 4000, 1);
        addSong("Mix", "Song", "Ann", "One", 200000, 2);
        assertEquals(2, scan().size());
        AppPreferences.setOnOffHideSong(app, true);
        AppPreferences.setDurationHideSong(app, 10000);
        assertEquals(java.util.Collections.singletonList("Song"), titles(dao.getSongList(SongSort.NAME, true)));
    }

    /**
     * s1 and s2 share Ann's album First, s3 is Ann's Second and s4 is Bob's Third. That gives
     * three albums, First with two tracks, and two artists: Ann with three tracks over two albums,
     * Bob with one of each.
     */
    @Test
    public void albumsAndArtistsAreGroupedWithTheirCounts() throws Exception {
        addSong("A", "s1", "Ann", "First", 100000, 1);
        addSong("A", "s2", "Ann", "First", 100000, 2);
        addSong("A", "s3", "Ann", "Second", 100000, 3);
        addSong("A", "s4", "Bob", "Third", 100000, 4);
        List<Song> songs = scan();

        // blockingFirst takes the first list the grouping emits.
        List<Album> albums = SongGrouper.groupAlbums(songs).blockingFirst();
        assertEquals(3, albums.size());
        for (Album album : albums) {
            assertEquals("First".equals(album.getAlbumName()) ? 2 : 1, album.getNoOfTracks());
        }
        List<Artist> artists = SongGrouper.groupArtists(songs).blockingFirst();
        assertEquals(2, artists.size());
        for (Artist artist : artists) {
            boolean ann = "Ann".equals(artist.getArtistName());
            assertEquals(ann ? 3 : 1, artist.getNoOfTracks());
            assertEquals(ann ? 2 : 1, artist.getNoOfAlbums());
        }
    }

    /**
     * Folders come from addSong's folder argument: Jazz holds j1 and j2, and Pop holds p1. Each
     * folder is also found again by its path.
     */
    @Test
    public void foldersListTheirSongs() throws Exception {
        addSong("Jazz", "j1", "Ann", "One", 100000, 1);
        addSong("Jazz", "j2", "Ann", "One", 100000, 2);
        addSong("Pop", "p1", "Bob", "Two", 100000, 3);
        scan();
        List<Folder> folders = dao.getFoldersList();
        assertEquals(2, folders.size());
        for (Folder folder : folders) {
            assertEquals("Jazz".equals(folder.getName()) ? 2 : 1, folder.getSongList().size());
            assertEquals(folder.getName(), dao.getFolderByPath(folder.getPath()).getName());
        }
    }

    @Test
    public void playlistsAreCreatedRenamedFilledAndDeleted() throws Exception {
        addSong("Mix", "One", "Ann", "A", 100000, 1);
        addSong("Mix", "Two", "Ann", "A", 100000, 2);
        List<Song> songs = scan();

        // Saving gives the playlist the id that the later calls use.
        Playlist playlist = new Playlist(null, "Road", false, 1, 1);
        dao.savePlayList(playlist);
        playlist.setPlaylistName("Trip");
        assertTrue(dao.updatePlayList(playlist));
        // After the rename, a lookup by the new name returns the same playlist.
        assertEquals(playlist.getId(), dao.getPlaylistByName("Trip").getId());
        for (Song song : songs) {
            dao.saveJoin(new JoinSongWithPlayList(null, song.getId(), playlist.getId()));
        }
        assertTrue(dao.isExistSongInPlayList(songs.get(0).getId(), playlist.getId()));
        // Removing the first song leaves only Two in the playlist.
        dao.removeSongOutPlaylist(songs.get(0).getId(), playlist.getId());
        assertEquals(java.util.Collections.singletonList("Two"),
                titles(dao.getSongListOfPlaylist(playlist.getId(), SongSort.NAME, true)));

        // After the delete the playlist is gone and no join for song Two is reported any more.
        assertTrue(dao.deletePlayList(playlist));
        assertNull(dao.getPlaylist(playlist.getId()));
        assertFalse(dao.isExistSongInPlayList(songs.get(1).getId(), playlist.getId()));
    }

    @Test
    public void favouritesHoldSongsUnderTheShownTitle() throws Exception {
        addSong("Mix", "Loved", "Ann", "A", 100000, 1);
        Song song = scan().get(0);
        // The favourites playlist is created first; its stored name differs from the Favorites
        // shown to the user.
        dao.saveFavoritesPlaylist();
        Playlist favorites = dao.getFavoritesPlaylist();
        assertEquals("Favorites", favorites.getShowedPlaylistName());
        assertNotEquals("Favorites", favorites.getPlaylistName());
        dao.saveJoin(new JoinSongWithPlayList(null, song.getId(), favorites.getId()));
        assertTrue(dao.isExistSongInFavorites(song.getId()));
        dao.removeSongOutFavorite(song.getId());
        assertFalse(dao.isExistSongInFavorites(song.getId()));
    }

    @Test
    public void historyMostPlayedAndRecentlyAddedFollowThePlays() throws Exception {
        // Modified times 100, 300 and 200 give the name order Mid, New, Old, so index 0 is Mid and
        // index 2 is Old.
        addSong("Mix", "Old", "Ann", "A", 100000, 100);
        addSong("Mix", "New", "Ann", "A", 100000, 300);
        addSong("Mix", "Mid", "Ann", "A", 100000, 200);
        List<Song> songs = scan();
        Song mid = songs.get(0);
        Song old = songs.get(2);

        // Playing Old twice leaves one history entry and a count of 1.
        dao.addSongHistory(old.getId());
        dao.addSongHistory(old.getId());
        assertEquals(java.util.Collections.singletonList("Old"), titles(dao.getSongListInHistory(SongSort.NAME, true)));
        assertEquals(1, dao.getSongCountInHistory());

        // Old is counted once and Mid twice, so Mid ranks first; New is never counted and is not
        // listed.
        MostPlayedSongLoader.countPlay(app, old);
        MostPlayedSongLoader.countPlay(app, mid);
        MostPlayedSongLoader.countPlay(app, mid);
        assertEquals(java.util.Arrays.asList("Mid", "Old"), titles(MostPlayedSongLoader.getSongs(app)));

        // Recently added goes by modified time, newest first: 300, 200, 100.
        assertEquals(java.util.Arrays.asList("New", "Mid", "Old"), titles(RecentlyAddedSongLoader.getSongs(app)));
    }

    @Test
    public void historySortsSongsWithNoAlbum() throws Exception {
        // One's album is set to null in the database. Sorting history by album still works and
        // puts One before Two, whose album is B.
        addSong("Mix", "One", "Ann", "A", 100000, 1);
        addSong("Mix", "Two", "Ann", "B", 100000, 2);
        List<Song> songs = scan();
        Song one = songs.get(0);
        one.setAlbumName(null);
        dao.updateSong(one);
        dao.addSongHistory(one.getId());
        dao.addSongHistory(songs.get(1).getId());
        assertEquals(java.util.Arrays.asList("One", "Two"), titles(dao.getSongListInHistory(SongSort.ALBUM, true)));
    }

    @Test
    public void playedPositionIsRememberedOnlyWhileTheSettingIsOn() throws Exception {
        addSong("Mix", "Long", "Ann", "A", 100000, 1);
        long id = scan().get(0).getId();
        // With the setting off, saving 5000 ms stores nothing and 0 is read. Once it is on, a
        // second save for the same song replaces the first, so 7000 is read.
        dao.addSongInPlayedPosition(id, 5000);
        assertEquals(0, dao.getPlayedPosition(id));
        AppPreferences.setSavePlayedSong(app, true);
        dao.addSongInPlayedPosition(id, 5000);
        dao.addSongInPlayedPosition(id, 7000);
        assertEquals(7000, dao.getPlayedPosition(id));
    }

    @Test
    public void excludedFolderLeavesTheSongListAndComesBack() throws Exception {
        Uri hidden = addSong("Hidden", "h1", "Ann", "A", 100000, 1);
        addSong("Shown", "s1", "Ann", "A", 100000, 2);
        assertEquals(2, scan().size());
        String folderPath = new File(pathOf(hidden)).getParent();
        // Excluding Hidden's folder makes the next scan return only s1.
        ExcludedFolders.addExcludedFolder(app, folderPath);
        assertEquals(java.util.Collections.singletonList("s1"), titles(scan()));

        // Both the preference-side removal and the database folder flag are undone. The list is
        // then read without a new scan and holds both songs again.
        ExcludedFolders.removeExcludedFolder(app, folderPath);
        dao.excludeFolder(dao.getFolderByPath(folderPath), false);
        assertEquals(2, dao.getSongList(SongSort.NAME, true).size());
    }

    @Test
    public void versionOneDatabaseIsUpgraded() {
        // Rebuilds the database file as version 1 with only the song table, then reinitialises the
        // manager so its upgrade runs. The delete must succeed, so the file existed.
        DatabaseManager.getInstance().release();
        File db = app.getDatabasePath("local-music-db");
        assertTrue(db.delete());
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(db, null);
        com.obralix.music.data.models.SongDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(v1), false);
        v1.setVersion(1);
        v1.close();

        DatabaseManager.getInstance().init(app);
        dao = DatabaseManager.getInstance().getDaoHelper();
        // Song id 1 is used with no song row. The history entry is found after the upgrade.
        dao.addSongHistory(1);
        dao.addSongInPlayedPosition(1, 10);
        assertTrue(dao.isExistSongInHistory(1));
    }
}
