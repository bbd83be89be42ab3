/*
 * Robolectric tests that drive MainActivity through its tabs, settings, search, sort, playback,
 * permission refusal and exit. Setup re-enables ButterKnife's click debouncing and adds five songs
 * in two folders by two artists, so the later counts and orders are known in advance. Each test
 * builds the activity with start(). It reaches a tab's view with page(), reads the visible rows
 * with titles(), and taps with click(), which also advances the main looper. Results are checked
 * through view texts, AppPreferences, the DAO helper and Robolectric's dialog, toast and activity
 * shadows.
 */
package com.obralix.music.ui.main;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.playlist.list.PlaylistFragment;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.ui.settings.SettingsFragment;
import com.sun.net.httpserver.HttpServer;
import com.obralix.music.ui.songs.SongsFragment;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The main screen's jobs through MainActivity: its lists of songs, albums, artists, playlists and
 * folders, search, sort, playing a song into the mini player, the storage refusal and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // ButterKnife ignores clicks until a runnable it posts has run; a looper reset between
        // tests can drop that runnable.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is static, so it is set with a null target; without this a tap can be
        // swallowed in the next test.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // Ann: two albums of one track each; Bob: one album of three tracks.
        addSong("Rock", "Alpha", "Ann", "One", 200000, 50);
        // The fifth value is the duration in ms, so the duration sort gives Blue 100000, Dawn
        // 150000, Alpha 200000, Échos 250000, Calm 300000. The sixth orders the date-modified
        // sort, which lists descending as Alpha 50, Calm 40, Échos 30, Dawn 20, Blue 10.
        addSong("Rock", "Blue", "Ann", "Two", 100000, 10);
        addSong("Jazz", "Calm", "Bob", "Three", 300000, 40);
        addSong("Jazz", "Dawn", "Bob", "Three", 150000, 20);
        addSong("Jazz", "Échos", "Bob", "Three", 250000, 30);
        TestLibrary.musicService(300000);
    }

    /** Starts the app as the launcher does and waits past the splash until the scan has listed the songs. */
    private void start(boolean granted) {
        if (granted) {
            // When granted is false nothing is granted here, and the refusal test denies both
            // permissions itself first.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        if (granted) {
            // Waiting happens only with permission, as the refused case never lists songs.
            TestLibrary.await("the songs are listed", () -> titles(SongsFragment.class, R.id.rv_songs, R.id.tv_item_song_title).size() == 5);
        }
    }

    /** A tap, then the frame after it (ButterKnife takes no second tap in the same frame). */
    private static void click(View view) {
        view.performClick();
        idle(50);
    }

    private static void idle(long ms) {
        // idleFor advances the looper's clock and runs every post due inside the window, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins; a tab with none fails the test with its class
            // name.
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** The texts of one view in each row the list shows, top to bottom. */
    private List<String> titles(Class<? extends Fragment> type, int listId, int textId) {
        RecyclerView list = page(type).findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without the text view, such as the playlist group headers, are skipped, so one
            // list can be read for either its headers or its names.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private List<String> songTitles() {
        return titles(SongsFragment.class, R.id.rv_songs, R.id.tv_item_song_title);
    }

    @Test
    public void startsAndListsTheSongs() {
        start(true);
        // With no sort chosen the titles come out alphabetically.
        assertEquals(Arrays.asList("Alpha", "Blue", "Calm", "Dawn", "Échos"), songTitles());
        assertEquals("Songs (5)", ((TextView) page(SongsFragment.class).findViewById(R.id.txt_search_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
    }

    @Test
    public void searchFiltersAndClears() {
        start(true);
        View songs = page(SongsFragment.class);
        click(songs.findViewById(R.id.ib_song_search));
        assertEquals(View.VISIBLE, songs.findViewById(R.id.rl_song_search).getVisibility());
        EditText box = songs.findViewById(R.id.actv_song_search_track);

        // The upper-case, accent-free query is expected to match Échos, so matching ignores case
        // and accents.
        box.setText("ECH");
        TestLibrary.await("accent-free search finds Échos", () -> songTitles().equals(Arrays.asList("Échos")));
        box.setText("a");
        // Alpha, Calm and Dawn contain an a; Blue and Échos don't.
        TestLibrary.await("search for a", () -> songTitles().equals(Arrays.asList("Alpha", "Calm", "Dawn")));

        // The first clear only empties the box, keeping the search bar open; the second tap, on an
        // empty box, closes the bar and brings the title back.
        click(songs.findViewById(R.id.btn_clear_search_text));
        assertEquals("", box.getText().toString());
        TestLibrary.await("cleared search lists all", () -> songTitles().size() == 5);
        assertEquals(View.VISIBLE, songs.findViewById(R.id.rl_song_search).getVisibility());
        click(songs.findViewById(R.id.btn_clear_search_text));
        assertEquals(View.GONE, songs.findViewById(R.id.rl_song_search).getVisibility());
        assertEquals(View.VISIBLE, songs.findViewById(R.id.txt_search_title).getVisibility());
    }

    @Test
    public void deletingASongKeepsTheSearch() {
        start(true);
        View songs = page(SongsFragment.class);
        click(songs.findViewById(R.id.ib_song_search));
        ((EditText) songs.findViewById(R.id.actv_song_search_track)).setText("a");
        TestLibrary.await("search for a", () -> songTitles().equals(Arrays.asList("Alpha", "Calm", "Dawn")));

        for (Song song : DatabaseManager.getInstance().getDaoHelper().getSongList()) {
            // Deleting through the DAO, outside the screen, must refresh the list while keeping
            // the query, so Calm drops out of the filtered rows.
            if (song.getTitle().equals("Calm")) DatabaseManager.getInstance().getDaoHelper().deleteSong(song);
        }
        TestLibrary.await("Calm is gone", () -> !songTitles().contains("Calm"));
        assertEquals(Arrays.asList("Alpha", "Dawn"), songTitles());
    }

    /** Opens the tab's sort menu and picks one option (or the ascending box) in it. */
    private void sort(Class<? extends Fragment> tab, int optionId) {
        click(page(tab).findViewById(R.id.btn_sort_list));
        // The sort options live in a popup window, read from the app shadow's latest one.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        click(menu.findViewById(optionId));
        idle(100);
    }

    @Test
    public void eachSortOrdersItsList() {
        DatabaseManager.getInstance().getDaoHelper().savePlayList(new Playlist(null, "Zed", false, 1, 1));
        // Zed is saved before Mix, so the name order and the date-added order differ.
        DatabaseManager.getInstance().getDaoHelper().savePlayList(new Playlist(null, "Mix", false, 2, 2));
        start(true);

        sort(SongsFragment.class, R.id.rb_sort_duration);
        TestLibrary.await("by duration", () -> songTitles().equals(Arrays.asList("Blue", "Dawn", "Alpha", "Échos", "Calm")));
        // Ticking the box turns ascending off, and it stays off for the later song sorts: date
        // modified, artist and album all come out descending.
        sort(SongsFragment.class, R.id.chk_ascending);
        TestLibrary.await("descending", () -> songTitles().equals(Arrays.asList("Calm", "Échos", "Alpha", "Dawn", "Blue")));
        sort(SongsFragment.class, R.id.rb_sort_song_date_modified);
        TestLibrary.await("by date modified", () -> songTitles().equals(Arrays.asList("Alpha", "Calm", "Échos", "Dawn", "Blue")));
        sort(SongsFragment.class, R.id.rb_sort_artists);
        // Descending by artist puts Bob's three songs first, so Ann's Alpha and Blue fill rows 3
        // and 4 in either order.
        TestLibrary.await("by artist", () -> songTitles().subList(3, 5).containsAll(Arrays.asList("Alpha", "Blue")));
        sort(SongsFragment.class, R.id.rb_sort_album);
        // Descending by album gives Two (Blue), then Three (Bob's songs), then One (Alpha), since
        // Two sorts after Three.
        TestLibrary.await("by album", () -> songTitles().get(0).equals("Blue") && songTitles().get(4).equals("Alpha"));
        assertFalse(AppPreferences.isSongSortAscending(app()));

        sort(AlbumFragment.class, R.id.rb_sort_no_tracks_albums);
        // The albums have 1, 1 and 3 tracks, so Three, with three, comes last at index 2.
        TestLibrary.await("albums by tracks", () -> titles(AlbumFragment.class, R.id.rv_albums, R.id.tv_item_album_name).get(2).equals("Three"));

        sort(ArtistFragment.class, R.id.rb_no_of_album_artist);
        // Bob has 1 album and Ann 2, so Bob leads; by tracks Ann has 2 and Bob 3, so Ann leads.
        TestLibrary.await("artists by albums", () -> titles(ArtistFragment.class, R.id.rv_artists, R.id.tv_item_artist_name).equals(Arrays.asList("Bob", "Ann")));
        sort(ArtistFragment.class, R.id.rb_no_of_tracks_artist);
        TestLibrary.await("artists by tracks", () -> titles(ArtistFragment.class, R.id.rv_artists, R.id.tv_item_artist_name).equals(Arrays.asList("Ann", "Bob")));

        List<String> playlists = titles(PlaylistFragment.class, R.id.rv_playlist, R.id.tv_playlist_name);
        // User playlists follow the system group, so the last two rows are Mix and Zed in name
        // order.
        assertEquals(Arrays.asList("Mix", "Zed"), playlists.subList(playlists.size() - 2, playlists.size()));
        sort(PlaylistFragment.class, R.id.rb_sort_date_added);
        TestLibrary.await("playlists by date added", () -> {
            List<String> names = titles(PlaylistFragment.class, R.id.rv_playlist, R.id.tv_playlist_name);
            // By date added, Zed, saved first, comes before Mix.
            return names.subList(names.size() - 2, names.size()).equals(Arrays.asList("Zed", "Mix"));
        });
    }

    @Test
    public void albumsSwitchBetweenGridAndList() {
        start(true);
        RecyclerView albums = page(AlbumFragment.class).findViewById(R.id.rv_albums);
        TestLibrary.await("albums listed", () -> titles(AlbumFragment.class, R.id.rv_albums, R.id.tv_item_album_name).size() == 3);
        // The starting layout follows the saved preference, so the test works from either value.
        boolean grid = albums.getLayoutManager() instanceof GridLayoutManager;
        assertEquals(AppPreferences.isGridAlbum(app()), grid);

        // One tap on the settings row swaps the layout and the saved flag together.
        click(page(SettingsFragment.class).findViewById(R.id.ll_settings_album_view_type));
        TestLibrary.await("album view switched", () -> (albums.getLayoutManager() instanceof GridLayoutManager) != grid
                && titles(AlbumFragment.class, R.id.rv_albums, R.id.tv_item_album_name).size() == 3);
        assertEquals(!grid, AppPreferences.isGridAlbum(app()));
        // The list rows carry a more button, the grid cells a track count.
        assertEquals(grid, albums.getChildAt(0).findViewById(R.id.ib_item_album_more_list) != null);
    }

    @Test
    public void artistsShowTheirAlbumAndTrackCounts() {
        start(true);
        TestLibrary.await("artists listed", () -> titles(ArtistFragment.class, R.id.rv_artists, R.id.tv_item_artist_name).size() == 2);
        assertEquals(Arrays.asList("Ann", "Bob"), titles(ArtistFragment.class, R.id.rv_artists, R.id.tv_item_artist_name));
        // Ann has albums One and Two with a track each; Bob has one album with three, shown with
        // the singular word.
        assertEquals(Arrays.asList("2 albums | 2 tracks", "1 album | 3 tracks"),
                titles(ArtistFragment.class, R.id.rv_artists, R.id.tv_item_artist_info));
    }

    @Test
    public void playlistsAndFoldersAreListed() {
        DatabaseManager.getInstance().getDaoHelper().savePlayList(new Playlist(null, "Road", false, 1, 1));
        start(true);
        TestLibrary.await("playlists listed", () -> titles(PlaylistFragment.class, R.id.rv_playlist, R.id.tv_playlist_name).contains("Road"));
        // No favourites yet and smart playlists hidden: the system group is empty.
        assertEquals(Arrays.asList("System playlists (0)", "My playlists (1)"),
                titles(PlaylistFragment.class, R.id.rv_playlist, com.utility.R.id.title));
        assertEquals(Arrays.asList("Road"), titles(PlaylistFragment.class, R.id.rv_playlist, R.id.tv_playlist_name));

        TestLibrary.await("folders listed", () -> titles(FolderFragment.class, R.id.rv_folders, R.id.tv_item_folder_title).size() == 2);
        // The folders come from the first value passed to addSong, in either order.
        assertTrue(titles(FolderFragment.class, R.id.rv_folders, R.id.tv_item_folder_title).containsAll(Arrays.asList("Jazz", "Rock")));
    }

    @Test
    public void tappingASongPlaysItInTheMiniPlayer() {
        start(true);
        RecyclerView list = page(SongsFragment.class).findViewById(R.id.rv_songs);
        // Row 2 is Calm in the alphabetical list.
        click(list.getChildAt(2));
        TestLibrary.await("Calm plays", () -> MusicPlayer.isMusicPlaying() && "Calm".equals(MusicPlayer.getCurrentSong().title));
        TestLibrary.await("the mini player shows it", () -> {
            TextView title = activity.findViewById(R.id.tv_playing_song_title);
            return title != null && title.getText().toString().equals("Calm");
        });
        // The mini player's second line shows the song's artist.
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_playing_song_author)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionShowsTheGrantSnackbar() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(false);
        // The system's answer to the app's request: refused.
        android.app.Fragment request = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // The result is handed straight to the permission library's framework fragment, both
        // permissions denied, as the system would answer.
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestLibrary.await("refusal shown", () -> activity.findViewById(com.utility.R.id.snackbar_action) != null);
        TextView action = activity.findViewById(com.utility.R.id.snackbar_action);
        assertEquals("Grant", action.getText().toString());
        assertEquals("Storage permission denied", ((TextView) activity.findViewById(com.utility.R.id.snackbar_text)).getText().toString());
        // Besides the snackbar, the refusal raises a toast.
        assertEquals(activity.getString(R.string.lbl_alert_storage_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheExitDialogAndExitFinishes() {
        start(true);
        // The first back asks for a rating; "never" turns that off and leaves.
        activity.onBackPressed();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(rate.getActionButton(DialogAction.NEUTRAL));
        idle(200);
        // The neutral button closes the activity straight away.
        assertTrue(activity.isFinishing());

        // A second start builds a new activity, and this time back is expected to open the exit
        // dialog found by its tag.
        start(true);
        activity.onBackPressed();
        idle(100);
        DialogExitFragment exit = (DialogExitFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        // Cancel closes the dialog and leaves the activity running.
        click(exit.getDialog().findViewById(R.id.tv_cancel));
        idle(100);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle(100);
        exit = (DialogExitFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        // Exit finishes the activity.
        click(exit.getDialog().findViewById(R.id.tv_exit));
        idle(300);
        assertTrue(activity.isFinishing());
    }

    private View settings(int id) {
        return page(SettingsFragment.class).findViewById(id);
    }

    @Test
    public void settingsSwitchesAreSaved() {
        start(true);
        click(settings(R.id.ll_settings_fade_volume));
        // One tap on each row turns its flag on.
        assertTrue(AppPreferences.isOnOffFadeVolume(app()));
        click(settings(R.id.ll_settings_shake_change_song));
        assertTrue(AppPreferences.isOnOffShakeHand(app()));

        // Remember position: on, a position is kept; off, the kept positions are cleared.
        click(settings(R.id.sw_remember_played_position));
        assertTrue(AppPreferences.isSavePlayedSong(app()));
        long songId = DatabaseManager.getInstance().getDaoHelper().getSongList().get(0).getId();
        // Keeps a position of 5000 for the first song so that switching off has something to
        // clear.
        DatabaseManager.getInstance().getDaoHelper().addSongInPlayedPosition(songId, 5000);
        assertTrue(DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayedPosition(songId));
        click(settings(R.id.sw_remember_played_position));
        assertFalse(AppPreferences.isSavePlayedSong(app()));
        assertFalse(DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayedPosition(songId));

        // Lock screen: without the overlay permission the app asks for it and stays off; granted, it turns on.
        click(settings(R.id.ll_settings_play_in_lockscreen));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(AppPreferences.isOnOffPlayLockscreen(app()));
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is cancelled, yet the flag turns on, because now the overlay permission
        // is granted.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle(100);
        assertTrue(AppPreferences.isOnOffPlayLockscreen(app()));
        assertTrue(((SwitchCompat) settings(R.id.tg_play_lockscreen)).isChecked());
        // A second tap turns lock-screen play off again.
        click(settings(R.id.ll_settings_play_in_lockscreen));
        assertFalse(AppPreferences.isOnOffPlayLockscreen(app()));
    }

    @Test
    public void hideShortSongsTakesItsDurationFromTheDialog() {
        start(true);
        click(settings(R.id.ll_settings_hide_song));
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.rd_other));
        EditText seconds = dialog.findViewById(R.id.et_orther);
        // A value that isn't a number gives the input-error toast, keeps the dialog open and
        // leaves hiding off.
        seconds.setText("abc");
        click(dialog.findViewById(R.id.btn_ok));
        idle(100);
        assertEquals(activity.getString(R.string.msg_error_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(AppPreferences.isOnOffHideSong(app()));

        // 45 seconds are saved as 45000 ms, the dialog closes, and the switch and the label show
        // it.
        seconds.setText("45");
        click(dialog.findViewById(R.id.btn_ok));
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(AppPreferences.isOnOffHideSong(app()));
        assertEquals(45000, AppPreferences.getDurationHideSong(app()));
        assertTrue(((SwitchCompat) settings(R.id.sw_hide_song)).isChecked());
        TextView label = (TextView) settings(R.id.tv_hide_short_time);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(label.getText().toString(), label.getText().toString().contains(" 45 "));

        // Cancel turns hiding off again.
        click(settings(R.id.ll_settings_hide_song));
        idle(100);
        // Cancel on the reopened dialog turns hiding off and unticks the switch.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        idle(100);
        assertFalse(AppPreferences.isOnOffHideSong(app()));
        assertFalse(((SwitchCompat) settings(R.id.sw_hide_song)).isChecked());
    }

    /** Taps one row of the latest list dialog. */
    private static void tapItem(MaterialDialog dialog, int index) {
        click(dialog.getRecyclerView().getChildAt(index));
        idle(50);
    }

    @Test
    public void shownTabsKeepAtLeastTwo() {
        start(true);
        click(settings(R.id.ll_settings_hiden_tab));
        idle(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Taps rows 0 to 4 in turn, each trying to untick a tab.
        for (int tab = 0; tab < 5; tab++) tapItem(dialog, tab);
        // Folders and Settings (which can't be unticked) are left: unticking Folders is refused.
        assertEquals(activity.getString(R.string.s_number_tab_need_greater_1), ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList(4, 5)), new HashSet<>(Arrays.asList(dialog.getSelectedIndices())));
        // Ticking row 0 again gives tabs 0, 4 and 5, which the positive button saves.
        tapItem(dialog, 0);
        click(dialog.getActionButton(DialogAction.POSITIVE));
        idle(100);

        assertEquals(Arrays.asList(0, 4, 5), Arrays.asList(AppPreferences.getTabsShowed(app())));
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Three tabs make three pages, and page 1 is tab 4, Folders.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Folders", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void languageIsPickedWithTheCountryFromTheLookup() throws Exception {
        // A local server on a free port answers FR to every request. Its address goes into the
        // country_lookup_url property before the app starts, and the test expects that answer to
        // put Français third.
        HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/", exchange -> {
            byte[] body = "FR".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lookup.start();
        System.setProperty("country_lookup_url", "http://127.0.0.1:" + lookup.getAddress().getPort() + "/");
        try {
            start(true);
            click(settings(R.id.ll_settings_language));
            TestLibrary.await("the language dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            List<CharSequence> items = dialog.getItems();
            // Auto, English, then the language of the country the lookup gave, then the others once each.
            assertEquals("[Auto, English, Français]", items.subList(0, 3).toString());
            // Equal sizes of the list and its set mean no language appears twice.
            assertEquals(items.size(), new HashSet<>(items).size());
            // Index 2 is Français, which is saved as "fr" and brings up the restart notice.
            dialog.setSelectedIndex(2);
            click(dialog.getActionButton(DialogAction.POSITIVE));
            idle(100);
            assertEquals("fr", LocaleContextWrapper.getSavedLanguage(app()));
            MaterialDialog restart = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.s_restart_to_change_config), restart.getContentView().getText().toString());
            // The restart notice is expected to close on its own within 3000 ms.
            idle(3000);
            assertFalse(restart.isShowing());
        } finally {
            // Clearing the property and stopping the server in finally keeps both from reaching
            // other tests, even when an assertion fails.
            System.clearProperty("country_lookup_url");
            lookup.stop(0);
        }
    }
}
