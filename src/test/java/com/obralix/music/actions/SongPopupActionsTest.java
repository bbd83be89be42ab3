/*
 * Drives the main screen's per-row popups under Robolectric, from a click on a row's more button
 * to the result in the song file, the database, the play queue, the settings or a toast. Each test
 * first puts songs into the media provider through TestLibrary. openMain then scans them into the
 * library and starts MainActivity, and more lays out a list, taps a row's button and hands back
 * the popup's view for the action's click. Rx runs on the trampoline scheduler during the clicks
 * and is reset after each test.
 */
package com.obralix.music.actions;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.pathOf;
import static com.obralix.music.TestLibrary.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.main.MainActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The more popups of the main screen's lists (a song's on the songs tab, an album's and a
 * folder's on theirs): each action, from the click on the row's more button to what lands in the
 * file, the library or the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPopupActionsTest {
    /** 40 frames of 417 bytes last just over a second; the scan reads a shorter file as 0 ms, which lists hide. */
    private static final int MP3_FRAMES = 40;
    /**
     * The Robolectric application, used to grant permissions, find popups and read the strings
     * that toasts are compared with.
     */
    private Application app;

    /**
     * Runs before each test. Storage permissions are granted before anything scans or touches
     * files, and a music service is registered for the app's bindService; its media player reports
     * 200000 ms for every data source.
     */
    @Before
    public void setUp() {
        app = TestLibrary.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.musicService(200000);
    }

    @After
    public void tearDown() {
        // The Rx plugin handlers are static, so without this reset the trampoline schedulers set
        // by openMain would stay in place for later tests.
        TestLibrary.resetRx();
    }

    /**
     * Runs the main looper's tasks that are due at its current clock, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans the library, opens the main screen past its splash and makes Rx work synchronous. */
    private static MainActivity openMain() {
        // The scan runs on trampoline schedulers so its Rx work has finished before scan() checks
        // the listener and reads the song list.
        TestLibrary.synchronousRx();
        scan();
        // The activity is set up with the default schedulers, and the main looper's clock moves on
        // three seconds to get past the splash.
        TestLibrary.resetRx();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Trampoline again, so the work each later click starts completes before the test's next
        // assertion.
        TestLibrary.synchronousRx();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition only returns holders the RecyclerView has laid out, so the
     * list is measured and laid out at an exact 1080 by 1920 before rows are looked up.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the more button of a row in the list and returns the popup it opened. */
    private View more(MainActivity activity, int listId, int moreId, int row) {
        RecyclerView list = activity.findViewById(listId);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " is shown", holder);
        assertTrue(holder.itemView.findViewById(moreId).performClick());
        // The latest popup the shadow application recorded is the one this click opened, as long
        // as nothing else shows a popup in between.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Returns the newest toast's text, so after a step that shows no toast it still returns an
     * earlier one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Uses a real MP3 body so the tag editor can read and write the file. The title is tried blank
     * first, then every field is written and read back.
     */
    @Test
    public void editTagsWritesThemIntoTheFileAndRefusesAnEmptyTitle() throws Exception {
        File file = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 1)));
        TestLibrary.writeMp3(file, MP3_FRAMES);
        MainActivity activity = openMain();

        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_edit_tag).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.title1);
        assertEquals("Alpha", title.getText().toString());
        // Two spaces are refused as an empty title: the error toast shows and the dialog stays
        // open.
        title.setText("  ");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.msg_song_title_empty), toast());
        assertTrue(dialog.isShowing());
        idle(); // the dialog's buttons take one click a frame

        // The assertions below show where each box lands: title2 goes to the album tag and
        // image_text to the track tag.
        title.setText("Omega");
        ((EditText) dialog.findViewById(R.id.artist)).setText("Bob");
        ((EditText) dialog.findViewById(R.id.title2)).setText("Two");
        ((EditText) dialog.findViewById(R.id.genre)).setText("Jazz");
        ((EditText) dialog.findViewById(R.id.year)).setText("1999");
        ((EditText) dialog.findViewById(R.id.image_text)).setText("7");
        ((EditText) dialog.findViewById(R.id.lyrics)).setText("la la");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The tags are written on the AsyncTask's thread.
        String success = app.getString(R.string.edit_tag_success);
        // Polls up to 100 times, with 50 ms of sleep and one looper run each, about five seconds
        // in all, until the success toast shows. The assertion after the loop fails if it never
        // does.
        for (int i = 0; i < 100 && !success.equals(toast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(success, toast());
        assertFalse(dialog.isShowing());

        // The tags are read back from the file itself, not from the library.
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Omega", tag.getFirst(FieldKey.TITLE));
        assertEquals("Bob", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Two", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        assertEquals("1999", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        assertEquals("la la", tag.getFirst(FieldKey.LYRICS));
        // The media tag was not set in the dialog and reads back empty.
        assertEquals("", tag.getFirst(FieldKey.MEDIA));
        // The library row, found by file path, and the visible first row both carry the new title.
        assertEquals("Omega", dao().getSongByPath(file.getPath()).getTitle());
        assertEquals("Omega", rowTitle(activity, 0));
    }

    /**
     * The file stays empty, as addSong created it, and the rename still goes through.
     */
    @Test
    public void renamingASongOrAFolderRenamesItOnDisk() throws Exception {
        File song = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 1)));
        MainActivity activity = openMain();

        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_rename).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The input has spaces around it, yet the new file is Omega.mp3, so the name is trimmed
        // and the .mp3 extension is kept.
        dialog.getInputEditText().setText(" Omega ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        File renamed = new File(song.getParentFile(), "Omega.mp3");
        assertTrue(renamed.exists());
        assertFalse(song.exists());
        // The single library song's stored path follows the file to its new name.
        assertEquals(renamed.getPath(), dao().getSongList(SongSort.NAME, true).get(0).getData());

        // Row 0 of the folders tab is the song's folder, Rock, which the rename dialog starts
        // with.
        more(activity, R.id.rv_folders, R.id.ib_item_folder_more, 0).findViewById(R.id.pw_rename).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rock", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Jazz");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Renaming Rock to Jazz moves Omega.mp3 into a sibling folder named Jazz under the same
        // parent, and the Rock folder no longer exists.
        File moved = new File(new File(song.getParentFile().getParentFile(), "Jazz"), "Omega.mp3");
        assertTrue(moved.exists());
        assertFalse(song.getParentFile().exists());
        assertEquals(moved.getPath(), dao().getSongList(SongSort.NAME, true).get(0).getData());
        assertEquals(app.getString(R.string.msg_rename_folder_success), toast());
    }

    @Test
    public void deletingASongOrAnAlbumDeletesItsFiles() throws Exception {
        // The album setting is written before openMain, so the albums tab is built with it.
        AppPreferences.setGridAlbum(app, false);
        File alpha = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 1)));
        File beta = new File(pathOf(addSong("Rock", "Beta", "Ann", "Two", 200000, 2)));
        File gamma = new File(pathOf(addSong("Rock", "Gamma", "Bob", "Two", 200000, 3)));
        MainActivity activity = openMain();

        // Row 0 by name is Alpha. Confirming the delete removes its file, leaves Beta first and
        // two songs in the library.
        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(alpha.exists());
        assertEquals("Beta", rowTitle(activity, 0));
        assertEquals(2, dao().getSongList(SongSort.NAME, true).size());

        // With Alpha gone, album One has no songs, so row 0 of the albums tab is album Two,
        // holding Beta and Gamma. Deleting it removes both files and empties the library.
        more(activity, R.id.rv_albums, R.id.ib_item_album_more_list, 0).findViewById(R.id.pw_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(beta.exists());
        assertFalse(gamma.exists());
        assertTrue(dao().getSongList(SongSort.NAME, true).isEmpty());
        assertEquals(app.getString(R.string.msg_delete_album_ok), toast());
    }

    /**
     * Rows are positions in the name-sorted songs list, A to D, not positions in the queue.
     */
    @Test
    public void playNextAndAddToQueueMoveTheSongInTheQueue() throws Exception {
        for (String title : new String[]{"A", "B", "C", "D"}) {
            addSong("Mix", title, "Ann", "One", 200000, 1);
        }
        MainActivity activity = openMain();
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        // Tapping row 0 plays A and queues the list in its shown order.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("[A, B, C, D]", titles(MusicPlayer.getQueue()));

        // Play next on D moves it from the end to just after the playing A: [A, D, B, C].
        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 3).findViewById(R.id.pw_song_play_next).performClick();
        assertEquals("[A, D, B, C]", titles(MusicPlayer.getQueue()));
        // Row 1 of the list is B; adding it to the queue moves it to the end: [A, D, C, B].
        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 1).findViewById(R.id.pw_add_song_to_queue).performClick();
        assertEquals("[A, D, C, B]", titles(MusicPlayer.getQueue()));
        // A is the song playing, so play next on it is refused with a toast and the queue stays as
        // it was.
        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_play_next).performClick();
        assertEquals(app.getString(R.string.msg_cannot_playnext_playing_song), toast());
        assertEquals("[A, D, C, B]", titles(MusicPlayer.getQueue()));
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsAndRetriesWhenItComesBack() throws Exception {
        Uri row = addSong("Rock", "Alpha", "Ann", "One", 200000, 1);
        // The wrapper is registered under the media authority before the app runs, so an update by
        // selection reaches the fake provider row by row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaUpdatedBySelection(ShadowContentResolver.getProvider(row)));
        MainActivity activity = openMain();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With write settings errored, the action starts the settings screen for a result instead
        // of setting the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_set_as_ringtone).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(10, request.requestCode);
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // Write settings are allowed before the result is delivered, so the retry on RESULT_OK can
        // set the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        // The expected uri is built from the row's id on the external audio collection. The toast
        // puts the song title in square brackets before the message.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row)),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("[Alpha] " + app.getString(R.string.msg_set_as_ringtone), toast());
    }

    @Test
    public void detailsShowTheFilesNameSizeAndType() throws Exception {
        File file = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 1)));
        TestLibrary.writeMp3(file, MP3_FRAMES);
        MainActivity activity = openMain();

        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_properties).performClick();
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals(file.getPath(), text(details, R.id.tv_location));
        // 40 frames of 417 bytes make 16680 bytes; 16680 / 1024 = 16.29, shown with one decimal as
        // 16.3 KB.
        assertEquals("16.3 KB", text(details, R.id.tv_file_size));
        assertEquals("audio/mpeg", text(details, R.id.tv_file_type));
    }

    /**
     * The first tap adds Alpha to favourites. The second finds it there and shows the exists
     * message instead, and the playlist still holds a single Alpha.
     */
    @Test
    public void addToFavouritesAddsTheSongOnce() throws Exception {
        addSong("Rock", "Alpha", "Ann", "One", 200000, 1);
        MainActivity activity = openMain();

        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_add_favorite).performClick();
        assertEquals(app.getString(R.string.msg_added_song_to_favorite), toast());
        more(activity, R.id.rv_songs, R.id.ib_item_song_more, 0).findViewById(R.id.pw_song_add_favorite).performClick();
        assertEquals(app.getString(R.string.msg_song_exist_in_playlist), toast());
        long favourites = dao().getFavoritesPlaylist().getId();
        assertEquals("[Alpha]", titles(dao().getSongListOfPlaylist(favourites, SongSort.NAME, true)));
    }

    /**
     * The platform's media provider updates the rows a selection picks out of a collection, as the
     * ringtone setter does; Robolectric's fake one only updates a single row's uri. This passes
     * everything to the fake one, such an update row by row.
     */
    private static class MediaUpdatedBySelection extends ContentProvider {
        /**
         * The provider Robolectric registered for the media authority, reached through the row's
         * uri; every call goes on to it.
         */
        private final ContentProvider media;

        MediaUpdatedBySelection(ContentProvider media) {
            this.media = media;
        }

        /**
         * Has nothing of its own to set up; the wrapped provider holds the data.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * query, getType, insert, delete and openFile pass straight to the wrapped provider.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return media.query(uri, projection, selection, args, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only an update of the whole external audio collection is split up; any other uri,
            // such as a single row's, goes straight through.
            if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return media.update(uri, values, selection, args);
            }
            int updated = 0;
            // The selection picks the rows by id, and each is updated through its own row uri with
            // no selection, summing the counts. A selection matching two rows makes two single-row
            // updates and returns 2 if each reports one row; no match returns 0.
            try (Cursor rows = media.query(uri, new String[]{MediaStore.Audio.Media._ID}, selection, args, null)) {
                while (rows.moveToNext()) {
                    updated += media.update(ContentUris.withAppendedId(uri, rows.getLong(0)), values, null, null);
                }
            }
            return updated;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return media.openFile(uri, mode);
        }
    }

    private static GreenDAOHelper dao() {
        return DatabaseManager.getInstance().getDaoHelper();
    }

    /**
     * Joins the titles in list order into a string such as [A, B], which the queue and playlist
     * assertions compare against.
     */
    private static String titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Lays the songs list out first, so the holder for the row exists when its title is read.
     */
    private String rowTitle(MainActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        layout(list);
        return text(list.findViewHolderForAdapterPosition(row).itemView, R.id.tv_item_song_title);
    }
}
