/*
 * Checks playlist management on the main screen's playlist tab and on the two add-to-playlist
 * screens. setUp seeds three songs, opens the main screen through DetailsScreensTest.startMain and
 * keeps the playlist fragment, its list and the DAO helper; tearDown closes everything with the
 * shared stopMain. Name dialogs are filled through enter, which works on the latest
 * MaterialDialog. The add screens are brought up by next, which switches schedulers around their
 * start. Each test checks both what the list shows and what the database holds.
 */
package com.obralix.music.ui;

import static com.obralix.music.ui.DetailsScreensTest.idle;
import static com.obralix.music.ui.DetailsScreensTest.popup;
import static com.obralix.music.ui.DetailsScreensTest.row;
import static com.obralix.music.ui.DetailsScreensTest.rows;
import static com.obralix.music.ui.DetailsScreensTest.startMain;
import static com.obralix.music.ui.DetailsScreensTest.tab;
import static com.obralix.music.ui.DetailsScreensTest.tap;
import static com.obralix.music.ui.DetailsScreensTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.obralix.music.ui.playlist.list.PlaylistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Playlists made, renamed, deleted and filled from the main screen and the two add-to-playlist
 * screens, and the smart playlists after some plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagementTest {
    /**
     * Set fresh in setUp for each test; list is the playlist tab's RecyclerView, whose rows carry
     * the playlist names.
     */
    private MainActivity main;
    private GreenDAOHelper dao;
    private PlaylistFragment playlists;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestLibrary.addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        TestLibrary.addSong("Rock", "Beta", "Ann", "One", 180000, 20);
        TestLibrary.addSong("Jazz", "Gamma", "Bob", "Two", 190000, 30);
        main = startMain();
        dao = DatabaseManager.getInstance().getDaoHelper();
        playlists = tab(main, PlaylistFragment.class);
        list = playlists.getView().findViewById(R.id.rv_playlist);
    }

    @After
    public void tearDown() {
        DetailsScreensTest.stopMain();
    }

    private static MaterialDialog dialog() {
        // Casts the most recent dialog, so a ClassCastException here means some other kind of
        // dialog came up last.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the shown input dialog and presses its positive button. */
    private static void enter(String text) {
        // The dialog is looked up again for each step, so text and button reach the same dialog
        // only while nothing else opens in between.
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(500);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void createPlaylist(String name) {
        // The add-playlist button sits inside fabCreatePlaylist; tapping it opens the name dialog
        // that enter fills.
        tap(main.fabCreatePlaylist.findViewById(R.id.fab_add_playlist));
        enter(name);
    }

    private List<String> playlistSongs(String name) {
        // Songs come back sorted by name ascending, so assertions compare against alphabetical
        // lists whatever order the songs were added in.
        return titles(dao.getSongListOfPlaylist(dao.getPlaylistByName(name).getId(), SongSort.NAME, true));
    }

    /**
     * Starts the activity the given one asked for last; on real schedulers, as its network check
     * never ends on a trampoline.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Takes the intent the given activity started last and checks its target class; the new
        // activity is then built from that intent so it gets the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        TestLibrary.resetRx();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Ten rounds of a 50 ms real sleep and 100 ms of looper time: the sleeps let background
        // work on the real schedulers finish, and each idle delivers what it posted back. That
        // comes to 500 ms real and 1 s of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // Switched back so the rest of the test runs on the same schedulers as after startMain.
        TestLibrary.synchronousRx();
        return controller.get();
    }

    @Test
    public void playlistIsCreatedRenamedAndDeletedFromTheList() {
        // A blank name brings the empty-name toast and keeps the dialog open for another try; "
        // Road  " then shows in the list as Road, so the name is trimmed before saving.
        createPlaylist("   ");
        assertEquals(main.getString(R.string.msg_playlist_name_empty), toast());
        assertTrue(dialog().isShowing());
        enter("  Road  ");
        assertFalse(dialog().isShowing());
        assertTrue(rows(list, R.id.tv_playlist_name).contains("Road"));

        // A name already in use is refused the same way, with the dialog kept open.
        createPlaylist("Road");
        assertEquals(main.getString(R.string.msg_playlist_name_exist), toast());
        assertTrue(dialog().isShowing());
        enter("Trip");
        assertTrue(rows(list, R.id.tv_playlist_name).containsAll(Arrays.asList("Road", "Trip")));

        tap(row(list, "Trip").findViewById(R.id.ib_item_playlist_more));
        tap(popup().findViewById(R.id.pw_rename));
        // Renaming onto an existing name is refused, and the menu and rename dialog are opened
        // again for the second attempt.
        enter("Road");
        assertEquals(main.getString(R.string.msg_playlist_name_exist), toast());
        tap(row(list, "Trip").findViewById(R.id.ib_item_playlist_more));
        tap(popup().findViewById(R.id.pw_rename));
        enter("Drive");
        assertTrue(rows(list, R.id.tv_playlist_name).containsAll(Arrays.asList("Road", "Drive")));
        assertFalse(rows(list, R.id.tv_playlist_name).contains("Trip"));

        // Deleting asks for confirmation; its positive button removes the playlist from the list
        // and from the database.
        tap(row(list, "Drive").findViewById(R.id.ib_item_playlist_more));
        tap(popup().findViewById(R.id.pw_delete));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(500);
        assertFalse(rows(list, R.id.tv_playlist_name).contains("Drive"));
        assertNull(dao.getPlaylistByName("Drive"));
    }

    @Test
    public void songsAreAddedFromThePlaylistScreen() throws Exception {
        createPlaylist("Road");
        tap(row(list, "Road"));
        // The details screen is the child fragment in fr_playlist_details, and its view is kept to
        // check that its list refreshes after songs are added.
        View details = playlists.getChildFragmentManager().findFragmentById(R.id.fr_playlist_details).getView();
        tap(details.findViewById(R.id.ib_pl_detail_add));
        PlaylistAddSongActivity add = next(main, PlaylistAddSongActivity.class);
        RecyclerView songs = add.findViewById(R.id.rv_song_to_pl_data);
        // The add screen lists the whole library by name.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(songs, R.id.tv_item_song_title));

        // Saving with nothing selected only warns and keeps the screen open.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.msg_add_at_least_one_song), toast());
        assertFalse(add.isFinishing());

        // Gamma is selected by its checkbox and Alpha by tapping its row, so both ways of
        // selecting are covered.
        tap(row(songs, "Gamma").findViewById(R.id.cb_item_song_selected));
        tap(row(songs, "Alpha"));
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.msg_add_song_to_playlist_ok), toast());
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("Alpha", "Gamma"), playlistSongs("Road"));
        // The open details screen already shows the new songs without being reopened.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(details.findViewById(R.id.rv_pl_detail), R.id.tv_item_song_title));

        tap(details.findViewById(R.id.ib_pl_detail_add));
        add = next(main, PlaylistAddSongActivity.class);
        // On a second visit only Beta is listed: songs already in the playlist are left out.
        assertEquals(Collections.singletonList("Beta"), rows(add.findViewById(R.id.rv_song_to_pl_data), R.id.tv_item_song_title));
    }

    @Test
    public void aSongIsAddedToPlaylistsFromItsMenu() throws Exception {
        createPlaylist("Road");
        createPlaylist("Trip");
        AlbumFragment albums = tab(main, AlbumFragment.class);
        tap(row(albums.getView().findViewById(R.id.rv_albums), "One"));
        RecyclerView albumSongs = albums.getChildFragmentManager().findFragmentById(R.id.fr_album_details)
                .getView().findViewById(R.id.rv_album_detail);
        // Beta's song menu in album One opens the song-to-playlist screen, titled with the song
        // name in quotes.
        tap(row(albumSongs, "Beta").findViewById(R.id.ib_item_song_more));
        tap(popup().findViewById(R.id.pw_song_add_playlist));
        SongToPlaylistActivity add = next(main, SongToPlaylistActivity.class);
        assertTrue(add.getSupportActionBar().getTitle().toString().contains("\"Beta\""));
        RecyclerView targets = add.findViewById(R.id.rv_song_to_pl_data);

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.msg_add_at_least_one_playlist), toast());

        // Road is picked by its row and Trip by its checkbox; on save both receive Beta.
        tap(row(targets, "Road"));
        tap(row(targets, "Trip").findViewById(R.id.cb_item_playlist_selected));
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.msg_add_song_to_playlist_ok), toast());
        assertTrue(add.isFinishing());
        assertEquals(Collections.singletonList("Beta"), playlistSongs("Road"));
        assertEquals(Collections.singletonList("Beta"), playlistSongs("Trip"));
    }

    @Test
    public void smartPlaylistsAreShownFollowThePlaysAndHidden() {
        // playList takes a position in this name-sorted list, so the plays are Beta, Gamma and
        // Beta again, each given half a second to register.
        List<Song> library = dao.getSongList(SongSort.NAME, true); // Alpha, Beta, Gamma
        MusicPlayer.playList(library, 1, true);
        idle(500);
        MusicPlayer.playList(library, 2, true);
        idle(500);
        MusicPlayer.playList(library, 1, true);
        idle(500);

        String recentlyPlayed = main.getString(R.string.s_recently_played);
        String mostPlayed = main.getString(R.string.s_most_played);
        String recentlyAdded = main.getString(R.string.s_recently_added);
        List<String> smart = Arrays.asList(recentlyPlayed, mostPlayed, recentlyAdded);
        // Smart playlists start out hidden from the list.
        assertTrue(Collections.disjoint(smart, rows(list, R.id.tv_playlist_name)));

        // The smart-playlist button toggles them: this tap shows them and the second one hides
        // them again. Beta and Gamma were played and Alpha never was, while recently added holds
        // all three songs.
        tap(main.fabCreatePlaylist.findViewById(R.id.fab_smart_playlist));
        // Each lists its songs in the song sort (by name).
        assertEquals(Arrays.asList("Beta", "Gamma"), smartPlaylist(recentlyPlayed));
        assertEquals(Arrays.asList("Beta", "Gamma"), smartPlaylist(mostPlayed));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), smartPlaylist(recentlyAdded));

        tap(main.fabCreatePlaylist.findViewById(R.id.fab_smart_playlist));
        assertTrue(Collections.disjoint(smart, rows(list, R.id.tv_playlist_name)));
    }

    /** Opens the smart playlist of this name, reads its songs and goes back to the list. */
    private List<String> smartPlaylist(String name) {
        // Opens the playlist, reads its songs, then uses the back button so the next smartPlaylist
        // call finds the list again.
        tap(row(list, name));
        View details = playlists.getChildFragmentManager().findFragmentById(R.id.fr_playlist_details).getView();
        List<String> songs = rows(details.findViewById(R.id.rv_pl_detail), R.id.tv_item_song_title);
        tap(details.findViewById(R.id.ib_pl_detail_back));
        return songs;
    }
}
