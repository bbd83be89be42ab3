/*
 * Robolectric tests for the screen that hides and shows folders, and for the service that brings
 * new audio files from watched storage into the library. Setup grants both storage permissions and
 * adds three songs (Alpha and Beta in Rock, Gamma in Jazz), then scans. The screen tests open
 * ExcludeSongActivity and find a folder's row in either the hidden or the shown list. They tap
 * that row's buttons and then check the toast, the dialog or the songs a fresh scan returns. The
 * watcher test starts ObserverService from the intent the app queued and hands it each later
 * service intent through deliver(). It then checks which paths the shadow media scanner recorded.
 */
package com.obralix.music.ui.exclude;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.app;
import static com.obralix.music.TestLibrary.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.models.Song;
import com.obralix.music.observer.ObserverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Include/exclude folders (Settings → ExcludeSongActivity) and the storage watcher that brings new
 * audio files into the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcludeFoldersTest {
    private ExcludeSongActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.synchronousRx();
        addSong("Rock", "Alpha", "Ann", "One", 200000, 10);
        addSong("Rock", "Beta", "Ann", "One", 180000, 20);
        addSong("Jazz", "Gamma", "Bob", "Two", 190000, 30);
        // Scanning here puts both folders into the library before any screen opens, so the lists
        // have Rock and Jazz rows to find.
        scan();
        TestLibrary.resetRx();
    }

    @After
    public void tearDown() {
        TestLibrary.resetRx();
    }

    /** Opens the screen as Settings does; the presenters' Rx work then runs at once. */
    private void openScreen() {
        TestLibrary.musicService(1000);
        activity = Robolectric.buildActivity(ExcludeSongActivity.class, new Intent(app(), ExcludeSongActivity.class))
                .setup().get();
        TestLibrary.synchronousRx();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /** The row of the named folder in the list held by the given container. */
    private View row(int container, String name) {
        // Running the main looper first applies pending fragment transactions and posted adapter
        // updates before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_ex_in_songs);
        // A RecyclerView creates its row views only after a measure and layout, so an exact
        // 1080x1920 size is forced on it. A name with no row gives null, which tests use to assert
        // that a folder is absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_folder_title)).getText().toString())) return row;
        }
        return null;
    }

    private void click(int container, String folder, int button) {
        View row = row(container, folder);
        assertNotNull(folder + " listed", row);
        row.findViewById(button).performClick();
        // Running the looper after the tap lets the toast, the list change and any dialog appear
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hidingAFolderTakesItsSongsOutOfTheListAndShowingBringsThemBack() {
        openScreen();
        assertNull(row(R.id.fr_exclude_folder, "Rock"));
        // The add button brings up the shown folders in fr_normal_folder; back later returns to
        // the hidden list in fr_exclude_folder.
        activity.findViewById(R.id.fab_add_exclude_folder).performClick();
        // btn_show on a shown folder hides it, so a scan now returns only Jazz's Gamma.
        click(R.id.fr_normal_folder, "Rock", R.id.btn_show);
        assertEquals("'Rock' " + activity.getString(R.string.txt_hidden_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Gamma"), titles(scan()));

        activity.onBackPressed();
        // The same button on the hidden list shows the folder again, so all three songs return and
        // Rock leaves the hidden list.
        click(R.id.fr_exclude_folder, "Rock", R.id.btn_show);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(scan()));
        assertNull(row(R.id.fr_exclude_folder, "Rock"));
    }

    @Test
    public void aHiddenFolderStaysHiddenThroughARescanWithItsNewSongs() throws Exception {
        openScreen();
        activity.findViewById(R.id.fab_add_exclude_folder).performClick();
        click(R.id.fr_normal_folder, "Rock", R.id.btn_show);
        addSong("Rock", "Delta", "Ann", "One", 170000, 40);
        // Epsilon sits in a subfolder of Rock, and the test expects it listed: only Rock's own
        // songs, old Alpha and Beta and new Delta, stay hidden.
        addSong("Rock/Live", "Epsilon", "Ann", "One", 170000, 50);
        assertEquals(Arrays.asList("Epsilon", "Gamma"), titles(scan()));
    }

    @Test
    public void aFoldersSongsDialogListsItsSongs() {
        openScreen();
        activity.findViewById(R.id.fab_add_exclude_folder).performClick();
        // btn_info opens the folder's songs dialog, added under the tag "dialog".
        click(R.id.fr_normal_folder, "Rock", R.id.btn_info);
        SongsIncludeExclueFragment dialog = (SongsIncludeExclueFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        RecyclerView songs = dialog.getView().findViewById(R.id.rv_songs);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            shown.add(((TextView) songs.getChildAt(i).findViewById(R.id.tv_item_song_title)).getText().toString());
        }
        // Only Rock's two songs are expected, Jazz's Gamma being in another folder.
        assertEquals(Arrays.asList("Alpha", "Beta"), shown);
    }

    @Test
    public void anAudioFileWrittenIntoAWatchedFolderReachesTheLibrary() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File watched = new File(root, "Downloads");
        File quiet = new File(root, "Quiet");
        // Downloads is written into and expected to be seen; Quiet carries a .nomedia file, so
        // nothing in it is expected to reach the scanner.
        assertTrue(watched.mkdirs() && quiet.mkdirs());
        assertTrue(new File(quiet, ".nomedia").createNewFile());
        Intent start = shadowOf(app()).getNextStartedService();
        assertNotNull("the app's start starts the observer service", start);
        // The service runs on the intent the app's own start queued, with start id 1; deliver()
        // numbers later starts from 2.
        ObserverService service = Robolectric.buildService(ObserverService.class, start).create().startCommand(0, 1).get();
        try {
            File sub = new File(watched, "Album");
            assertTrue(sub.mkdir());
            // The subfolder's own event is handed over and waited for before the mp3 is written
            // into it.
            deliver(service, sub.getPath(), 5000);
            File song = new File(sub, "new.mp3");
            TestLibrary.writeMp3(song, 10);
            Files.write(new File(watched, "notes.txt").toPath(), new byte[]{1});
            // A text file in the watched folder and an mp3 in the .nomedia folder are written
            // after the real song, and neither may appear among the scanned paths.
            TestLibrary.writeMp3(new File(quiet, "silent.mp3"), 10);
            deliver(service, song.getPath(), 5000);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
            // With a null path, deliver() drains events for the whole second without returning
            // early, so late events for the other files are handled before the exact check below.
            deliver(service, null, 1000);
            assertEquals(Arrays.asList(song.getPath()), new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()));
        } finally {
            // Destroying the service in finally tears it down even when an assertion above fails.
            service.onDestroy();
        }
    }

    /**
     * Hands the service the intents its observers send, as the system would, until one carries
     * the given path or the time is up.
     */
    private static void deliver(ObserverService service, String path, long millis) throws InterruptedException {
        // Polls every 20 ms until the deadline and passes each queued intent to onStartCommand
        // with a rising start id. It returns as soon as an intent's "path" extra equals the path.
        // If time runs out, the final assertion fails for a real path and passes for null.
        long end = System.currentTimeMillis() + millis;
        int id = 2;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
                continue;
            }
            service.onStartCommand(intent, 0, id++);
            if (path != null && path.equals(intent.getStringExtra("path"))) return;
        }
        assertTrue("no event for " + path, path == null);
    }
}
