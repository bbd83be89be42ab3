/*
 * Drives the main screen in Robolectric through its album, artist, folder and playlist tabs: each
 * test seeds three songs, opens the main screen with startMain, taps a row of a tab's list and
 * checks the details screen that opens in that tab's child fragment container.
 * listsSortsShufflesAndPlays holds the checks these screens share. It is built on static helpers
 * (idle, layout, rows, row, tap, popup) that PlaylistManagementTest also imports. The activity
 * controller is static so that stopMain, run after every test in both classes, can tear the screen
 * down and reset the schedulers. startMain must come after the songs are added, since it scans
 * what is already there.
 */
package com.obralix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.list.PlaylistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The details screens opened from the main screen's tabs: each lists its songs, sorts them,
 * shuffles them and plays a tapped one; the folder tree browses into a folder and plays from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {
    /**
     * Static because the static startMain and stopMain share it across both test classes; it is
     * null whenever no main screen is open, which is how stopMain knows to skip the teardown.
     */
    private static ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Alpha and Beta share folder Rock, artist Ann and album One, so each details screen
        // opened on those shows exactly these two, while Gamma lives elsewhere. Alpha (200000 ms)
        // is longer than Beta (180000 ms), which the duration sort check relies on.
        TestLibrary.addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        TestLibrary.addSong("Rock", "Beta", "Ann", "One", 180000, 20);
        TestLibrary.addSong("Jazz", "Gamma", "Bob", "Two", 190000, 30);
    }

    @After
    public void tearDown() {
        stopMain();
    }

    /** Closes the main screen, so its presenters leave the event bus before the next test. */
    static void stopMain() {
        if (controller != null) {
            // Takes the lifecycle down to destroy in order, then idles the looper a full second so
            // work posted during teardown runs before the schedulers are reset for the next test.
            controller.pause().stop().destroy();
            controller = null;
            idle(1000);
        }
        // Runs even when no screen was opened, so a test that only switched to synchronousRx still
        // leaves the reset schedulers behind.
        TestLibrary.resetRx();
    }

    // ---- helpers shared with PlaylistManagementTest ----

    /** Scans the songs already in the media provider and opens the main screen past its splash. */
    static MainActivity startMain() {
        shadowOf(TestLibrary.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The scan runs between synchronousRx and resetRx, and the music service and activity
        // start on the reset schedulers; synchronousRx comes back only after three seconds of
        // looper time have carried the screen past its splash.
        TestLibrary.synchronousRx();
        TestLibrary.scan();
        TestLibrary.resetRx();
        TestLibrary.musicService(60000);
        // setup() runs create, start and resume before the idle, so the tabs exist once this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        TestLibrary.synchronousRx();
        return controller.get();
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // span, delayed ones included; each helper waits for posted work this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first fragment of the given class in the activity's fragment manager, and fails
     * the test with the class name when there is none.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the view out full size so its list shows its rows. */
    static void layout(View view) {
        idle(1100); // also lets the rows' double-tap guards pass
        View root = view.getRootView();
        // A fixed 1080 by 4000 pixel size is tall enough for every row of these short lists, since
        // RecyclerView only creates children for rows that fit on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The texts under the given id in each shown row of the list. */
    static List<String> rows(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, in screen order, so the result follows the adapter's
        // current sort; a row without a view of that id is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The row of the list holding a text view that reads the given text. */
    static View row(RecyclerView list, String text) {
        layout(list);
        // Returns the first row whose subtree holds the text; matching is exact on the whole text,
        // so "Rock" does not match a longer title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row \"" + text + "\" in " + list);
    }

    private static boolean holds(View view, String text) {
        // Depth-first: a TextView matches on its full text, a ViewGroup matches when any
        // descendant does, and any other view never matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void tap(View view) {
        // performClick returns false when the view has no click listener, so this catches taps on
        // views that do nothing; the half second after it lets the click's posted work run.
        assertTrue(view.performClick());
        idle(500);
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    /** The popup window shown last (sort and item menus). */
    static View popup() {
        // Gives whichever popup was shown most recently, so it must be read right after the tap
        // that opens it.
        return shadowOf(TestLibrary.app()).getLatestPopupWindow().getContentView();
    }

    /**
     * On an open details screen of Alpha and Beta: listed by name, sorted by duration through the
     * sort menu, shuffled into the queue, and a tapped song plays.
     */
    private static void listsSortsShufflesAndPlays(View details, int listId) {
        // The default shuffle is the screen's own shuffle button; the playlist screen passes a
        // menu path instead.
        listsSortsShufflesAndPlays(details, listId, () -> tap(details.findViewById(R.id.btn_shuft_list)));
    }

    private static void listsSortsShufflesAndPlays(View details, int listId, Runnable shuffle) {
        RecyclerView list = details.findViewById(listId);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(list, R.id.tv_item_song_title));

        tap(details.findViewById(R.id.btn_sort_list));
        tap(popup().findViewById(R.id.rb_sort_duration));
        // The duration sort is ascending here: Beta at 180000 ms comes before Alpha at 200000 ms.
        assertEquals(Arrays.asList("Beta", "Alpha"), rows(list, R.id.tv_item_song_title));

        shuffle.run();
        // Compared as sets because shuffling fixes which songs are queued but not their order; the
        // player then reports shuffle mode 1.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(titles(MusicPlayer.getQueue())));
        assertEquals(1, MusicPlayer.getShuffleMode());

        // The row is found by its text, not its position, so it is Alpha wherever the sort left
        // it.
        tap(row(list, "Alpha"));
        assertEquals("Alpha", MusicPlayer.getCurrentSong().getTitle());
        assertTrue(MusicPlayer.isMusicPlaying());
    }

    private static View childView(Fragment parent, int containerId) {
        // Details open as a child fragment in the tab's own container; null there means the tapped
        // row opened nothing.
        Fragment child = parent.getChildFragmentManager().findFragmentById(containerId);
        assertNotNull("details opened", child);
        return child.getView();
    }

    @Test
    public void albumDetails() {
        activity = startMain();
        AlbumFragment albums = tab(activity, AlbumFragment.class);
        tap(row(albums.getView().findViewById(R.id.rv_albums), "One"));
        listsSortsShufflesAndPlays(childView(albums, R.id.fr_album_details), R.id.rv_album_detail);
    }

    @Test
    public void artistDetails() {
        activity = startMain();
        ArtistFragment artists = tab(activity, ArtistFragment.class);
        tap(row(artists.getView().findViewById(R.id.rv_artists), "Ann"));
        listsSortsShufflesAndPlays(childView(artists, R.id.fr_artist_details), R.id.rv_artist_detail);
    }

    @Test
    public void artistDetailsLeftBeforeItsDelayedBackDoesNotCrash() {
        activity = startMain();
        ArtistFragment artists = tab(activity, ArtistFragment.class);
        tap(row(artists.getView().findViewById(R.id.rv_artists), "Ann"));
        // Cast to the concrete class so showSongs can be called directly.
        ArtistDetailsFragment details = (ArtistDetailsFragment) artists.getChildFragmentManager()
                .findFragmentById(R.id.fr_artist_details);
        // No songs left: the screen goes back 250 ms later, but the user leaves it first.
        details.showSongs(new ArrayList<>());
        // Popped at once, before the 250 ms delay ends, so the delayed back fires after the
        // fragment is gone; the 500 ms idle lets it fire, and the activity must neither crash nor
        // start finishing.
        artists.getChildFragmentManager().popBackStackImmediate();
        idle(500);
        assertNull(artists.getChildFragmentManager().findFragmentById(R.id.fr_artist_details));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void folderDetails() {
        activity = startMain();
        FolderFragment folders = tab(activity, FolderFragment.class);
        tap(row(folders.getView().findViewById(R.id.rv_folders), "Rock"));
        listsSortsShufflesAndPlays(childView(folders, R.id.fr_folder_details), R.id.rv_folder_detail);
    }

    @Test
    public void playlistDetails() {
        // The playlist must exist before the main screen opens, so the library is scanned here
        // first to give each song its database id; the joins link Mix to every song but Gamma.
        TestLibrary.synchronousRx();
        List<Song> songs = TestLibrary.scan();
        Playlist mix = new Playlist();
        mix.setPlaylistName("Mix");
        DatabaseManager.getInstance().getDaoHelper().savePlayList(mix);
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Song song : songs) {
            if (!song.getTitle().equals("Gamma")) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setPlaylistId(mix.getId());
                join.setSongId(song.getId());
                joins.add(join);
            }
        }
        DatabaseManager.getInstance().getDaoHelper().saveJoins(joins);

        // startMain scans again, and Mix must still be listed afterwards for the row lookup below
        // to find it.
        activity = startMain();
        PlaylistFragment playlists = tab(activity, PlaylistFragment.class);
        tap(row(playlists.getView().findViewById(R.id.rv_playlist), "Mix"));
        // Opening a playlist's details hides the create-playlist button.
        assertEquals(View.GONE, activity.fabCreatePlaylist.getVisibility());
        View details = childView(playlists, R.id.fr_playlist_details);
        // Here the shuffle is reached through the screen's more menu, by its shuffle-all item,
        // instead of a shuffle button.
        listsSortsShufflesAndPlays(details, R.id.rv_pl_detail, () -> {
            tap(details.findViewById(R.id.ib_pl_detail_more));
            tap(popup().findViewById(R.id.menu_shuffle_all));
        });
    }

    @Test
    public void folderTreeBrowsesIntoAFolderAndPlaysFromIt() {
        activity = startMain();
        FolderFragment folders = tab(activity, FolderFragment.class);
        View showTree = folders.getView().findViewById(R.id.btn_show_root);
        long now = SystemClock.uptimeMillis();
        // The tree button is driven by a lone ACTION_UP touch event at (1, 1) rather than
        // performClick, and half a second of idling follows before the tree fragment is looked up.
        showTree.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
        View tree = childView(folders, R.id.fr_tree_folder);
        RecyclerView files = tree.findViewById(R.id.rv_audio);
        // Browsing goes into Music and then Rock, and the shown path must end with that pair
        // joined by the platform separator.
        tap(row(files, "Music"));
        tap(row(files, "Rock"));
        TextView path = tree.findViewById(R.id.tv_current_path);
        assertTrue(path.getText().toString().endsWith(File.separator + "Music" + File.separator + "Rock"));

        // Tapping a file plays it and queues the songs of the folder being shown, Alpha and Beta,
        // in an order the set comparison ignores.
        tap(row(files, "Beta"));
        assertEquals("Beta", MusicPlayer.getCurrentSong().getTitle());
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(titles(MusicPlayer.getQueue())));
    }
}
