/*
 * Tests RingtoneEditActivity on generated MP3 and WAV files. open starts it with an ACTION_EDIT
 * intent whose data is the file path, then waits until the waveform and end time are ready. Tests
 * then set a selection by typing times or dragging markers, press an edit button, and save through
 * the save dialog. save waits for RESULT_OK and checks the file landed under RingtoneMaker; frames
 * reads it back through SoundFile, and row finds it in the media store. The tail test calls
 * SoundFile directly, and the last test starts from the main screen's song popup to check the
 * request it sends and what the returned result triggers.
 */
package com.obralix.music.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MusicEvent;
import com.obralix.music.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone editor: opened on a file as the song popup opens it, markers moved and
 * times typed, the three kinds of save read back by SoundFile and found in the media store.
 * MP3 here: 400 frames of 1152 samples at 44.1 kHz (10.45 s), shown at one pixel a frame.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {

    /**
     * Generated inputs are written to the app's external files directory "edit"; saved outputs go
     * under external storage instead.
     */
    private final File dir = TestLibrary.app().getExternalFilesDir("edit");


    private File mp3(String name, int frames) throws Exception {
        File file = new File(dir, name);
        TestLibrary.writeMp3(file, frames);
        return file;
    }

    /** A PCM WAV, 8 kHz mono 16-bit, of the given number of samples (a 440 Hz tone). */
    private File wav(String name, int samples) throws Exception {
        // 44 header bytes, then two bytes per 16-bit sample.
        byte[] d = new byte[44 + 2 * samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(d).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A little-endian RIFF/WAVE header: the RIFF size is 36 plus the data length, then a
        // 16-byte fmt chunk of PCM (1), one channel, 8000 Hz, a byte rate of 16000 (8000 samples
        // of 2 bytes), block align 2 and 16 bits per sample, then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range of ±32767.
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(d);
        }
        return file;
    }

    /** Opens the editor as the song popup does and waits for the waveform and the time fields. */
    private RingtoneEditActivity open(File file, int durationMs) throws Exception {
        // The shadow media player reports durationMs for any source; 10449 ms matches 400 frames ×
        // 1152 samples / 44100 Hz ≈ 10.449 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The data is a bare file path parsed as a Uri, the same form the song popup sends in the
        // last test.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
        intent.setClassName(TestLibrary.app(), RingtoneEditActivity.class.getName());
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        // Polls until the waveform has loaded and the end time field is filled; typed times and
        // drags act on the selection only after that.
        TestLibrary.await("the editor", () -> ((WaveformView) editor.findViewById(R.id.waveform)).isInitialized()
                && text(editor, R.id.endtext).length() > 0);
        return editor;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String time) {
        EditText field = activity.findViewById(id);
        // The field takes focus first, as it would when a user starts typing, and only then gets
        // its text.
        field.requestFocus();
        field.setText(time);
    }

    /** Clicks as a person does: the editor's buttons ignore a click that follows another at once. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs everything already queued on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View marker, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up carry x in pixels and y at 0; with one pixel per frame, a 100-pixel
        // move shifts the marker 100 frames. The 300 ms idle afterwards lets the marker update
        // run.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Saves through the save dialog under a name and kind; returns the written file once registered. */
    private static File save(RingtoneEditActivity editor, String name, int kind, String folder, String ext) throws Exception {
        // The save button opens the save dialog, whose name field and type radio group are filled
        // before its own save button is pressed.
        click(editor, R.id.btn_save_preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_file_save_name)).setText(name);
        ((RadioGroup) dialog.findViewById(R.id.rg_file_save_type)).check(kind);
        dialog.findViewById(R.id.btn_file_save).performClick();
        ShadowActivity shadow = shadowOf(editor);
        // Waiting for RESULT_OK waits for the save to finish, since the file is checked straight
        // after.
        TestLibrary.await("the editor", () -> shadow.getResultCode() == Activity.RESULT_OK);
        // The chosen kind decides the folder: music, alarms or ringtones in these tests.
        File out = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/" + folder + "/" + name + ext);
        assertTrue(out.getPath(), out.isFile());
        return out;
    }

    private static int frames(File file) throws Exception {
        // The progress listener returns true on every call, so reading runs to the end of the
        // file.
        return SoundFile.create(file.getPath(), fraction -> true).getNumFrames();
    }

    /** The file's media store row: its id, title and MIME type. */
    private static String[] row(File file) {
        // Finds the file by display name in the audio collection for its path; the assertion fails
        // with the file name when no row exists.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
        try (Cursor c = TestLibrary.app().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{file.getName()}, null)) {
            assertTrue(file.getName(), c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    @Test
    public void typedTimesTrimAnMp3IntoTheMusicFolder() throws Exception {
        RingtoneEditActivity editor = open(mp3("song.mp3", 400), 10449);
        // The default selection is 0-15 s, cut to the file's length.
        assertEquals("0.00", text(editor, R.id.starttext));
        assertEquals("10.45", text(editor, R.id.endtext));

        // 2 s and 6 s are frames 77 and 230.
        type(editor, R.id.starttext, "2.00");
        type(editor, R.id.endtext, "6.00");
        // Trim keeps 2.00 to 6.00 s: 2 × 44100 / 1152 = 76.6 rounds to frame 77, and 6 × 44100 /
        // 1152 = 229.7 rounds to frame 230. The preview therefore reads 4.00, and the saved file
        // holds 230 − 77 = 153 frames.
        click(editor, R.id.btn_trim);
        assertEquals("4.00", text(editor, R.id.time_size_preview));

        File out = save(editor, "trim", R.id.rb_type_music, "music", ".mp3");
        // The frame count comes from reading the saved file back, and the media store title is the
        // name typed in the dialog.
        assertEquals(230 - 77, frames(out));
        assertEquals("trim", row(out)[1]);
        // Saving alone sets RESULT_OK and finishes the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void middleCutOfAWavSavesTheRestAsAnAlarm() throws Exception {
        // 160 frames of 1024 samples (20.48 s), two pixels a frame.
        RingtoneEditActivity editor = open(wav("tone.wav", 160 * 1024), 20480);
        // 5 s and 10 s are frames 39 and 78: 39 frames are cut out.
        type(editor, R.id.starttext, "5.00");
        type(editor, R.id.endtext, "10.00");
        // Middle removes the selection and keeps the rest: 5 × 8000 / 1024 = 39.06 gives frame 39,
        // and 10 × 8000 / 1024 = 78.1 gives frame 78. So 39 frames go and 160 − 39 = 121 stay.
        click(editor, R.id.btn_middle);

        File out = save(editor, "middle", R.id.rb_type_alarm, "alarms", ".wav");
        assertEquals(160 - 39, frames(out));
        String[] row = row(out);
        assertEquals("middle", row[1]);
        // The WAV output keeps its extension and is registered as audio/x-wav.
        assertEquals("audio/x-wav", row[2]);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void draggedMarkersDuplicateIntoADefaultRingtone() throws Exception {
        RingtoneEditActivity editor = open(mp3("song.mp3", 400), 10449);
        // Dragging the start marker carries the end one along (held at the end).
        drag(editor.findViewById(R.id.startmarker), 0, 100);
        // The end marker moves 100 pixels left, from frame 400 to 300. Start 100 × 1152 / 44100 =
        // 2.612 s shows as 2.61, and end 300 × 1152 / 44100 = 7.837 s shows as 7.84.
        drag(editor.findViewById(R.id.endmarker), 300, 200);
        assertEquals("2.61", text(editor, R.id.starttext));
        assertEquals("7.84", text(editor, R.id.endtext));

        // The selection, frames 100-300, is heard twice: 400 + 200 frames.
        click(editor, R.id.btn_duplicate);
        // 600 frames × 1152 / 44100 = 15.673 s, shown as 15.67.
        assertEquals("15.67", text(editor, R.id.time_size_preview));
        File out = save(editor, "twice", R.id.rb_type_ringtone, "ringtones", ".mp3");
        assertEquals(600, frames(out));
        assertEquals("twice", row(out)[1]);

        // After a ringtone save the editor shows AfterSaveActionDialog. Its make-default button
        // must set the system default ringtone to the saved file's media store URI, built here
        // from its row id.
        Dialog after = ShadowDialog.getLatestDialog();
        assertTrue(after instanceof AfterSaveActionDialog);
        after.findViewById(R.id.button_make_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(out.getPath()), Long.parseLong(row(out)[0])),
                RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE));
        assertEquals(editor.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void bytesAfterTheLastMp3FrameStayOutOfASlice() throws Exception {
        File file = mp3("tail.mp3", 400);
        // Appends 64 extra bytes after the last MP3 frame.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[64]);
        }
        File cut = new File(dir, "tail-cut.mp3");
        // writeFile gets start frame 300 and a count of 100, the last 100 frames, so the slice
        // reaches the end where the appended bytes sit. Its length must be exactly 100 frames of
        // 417 bytes.
        SoundFile.create(file.getPath(), fraction -> true).writeFile(cut, 300, 100);
        assertEquals(100 * 417, cut.length());
    }

    @Test
    public void unsupportedFileGivesItsMessageAndCloses() throws Exception {
        // An empty file whose .ogg extension the error message names.
        File ogg = new File(dir, "clip.ogg");
        assertTrue(ogg.createNewFile());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(ogg.getAbsolutePath()));
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        // Instead of loading, the editor shows an AlertDialog; pressing its positive button closes
        // the editor with RESULT_CANCELED.
        TestLibrary.await("the editor", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.bad_extension_error) + " ogg", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    public static class Events {
        final List<EventType> types = new ArrayList<>();

        @Subscribe
        public void on(MusicEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void songPopupOpensTheEditorAndItsResultReloadsTheSongs() throws Exception {
        shadowOf(TestLibrary.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.synchronousRx();
        // pathOf gives each song's file path: Alpha's is compared with the editor intent, and
        // Beta's is deleted later.
        String mp3 = TestLibrary.pathOf(TestLibrary.addSong("Rock", "Alpha", "Ann", "One", 200000, 10));
        String gone = TestLibrary.pathOf(TestLibrary.addSong("Rock", "Beta", "Ann", "One", 200000, 20));
        TestLibrary.scan();
        TestLibrary.resetRx();
        TestLibrary.musicService(200000);
        // Opened directly on a 200000 ms service, with three seconds of looper time before the
        // song list is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView songs = main.findViewById(R.id.rv_songs);
        assertNotNull(songs);

        // Alpha: the editor opens on its file, for request 1234.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_item_song_more).performClick();
        // Row 0 is Alpha. Its make-ringtone item must start the editor for a result with request
        // code 1234, passing the song's path as data.
        shadowOf(TestLibrary.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_make_ringtone).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode);
        assertEquals(Intent.ACTION_EDIT, started.intent.getAction());
        assertEquals(Uri.parse(mp3), started.intent.getData());
        assertEquals(RingtoneEditActivity.class.getName(), started.intent.getComponent().getClassName());

        // A saved cut comes back as a changed song list.
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Hands the main screen RESULT_OK for the intent it started, which must post
        // SONG_LIST_CHANGED on the default bus.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(events);
        assertTrue(events.types.toString(), events.types.contains(EventType.SONG_LIST_CHANGED));

        // Beta, whose file has since gone, can't be edited.
        assertTrue(new File(gone).delete());
        // With its file deleted, row 1, Beta, gets the unsupported-file toast from the same menu
        // item, and no activity is started.
        songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_item_song_more).performClick();
        shadowOf(TestLibrary.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_make_ringtone).performClick();
        assertEquals(main.getString(R.string.msg_not_support_edit_audio_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
