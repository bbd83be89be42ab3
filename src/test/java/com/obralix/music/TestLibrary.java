package com.obralix.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanlazo.sdk.transfer.service.TransferService;
import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.pservices.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * What the tests share: songs put into the media provider with their files, the scan that brings
 * them into the library, synchronous Rx, and a music service the app can bind to.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs Rx work at once on the calling thread; undo with {@link #resetRx()}. */
    public static void synchronousRx() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    public static void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Puts a song into the media provider and creates its (empty) file; returns its row. The scan
     * keeps the provider's duration for a file it can't read.
     */
    public static Uri addSong(String folder, String title, String artist, String album, long duration, long modified) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + folder + "/");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, modified);
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(pathOf(uri));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return uri;
    }

    /**
     * Writes the given number of MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, silent) that tag
     * and audio readers accept.
     */
    public static void writeMp3(File file, int frames) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC4;
                out.write(frame);
            }
        }
    }

    public static String pathOf(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Runs the app's media scan and returns the songs the song list shows, by name. */
    public static List<Song> scan() {
        List<List<Song>> scanned = new ArrayList<>();
        new MediaScanner(app(), new MediaScanner.ScanListener() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onPathScanned(String path) {
            }

            @Override
            public void onSongsScanned(List<Song> songs) {
                scanned.add(songs);
            }
        }).startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the scan finished", !scanned.isEmpty());
        return DatabaseManager.getInstance().getDaoHelper().getSongList(SongSort.NAME, true);
    }

    /**
     * Creates the music service and lets the app's bindService reach it; every data source plays
     * for the given length.
     */
    public static MusicService musicService(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(new Intent(app(), MusicService.class)));
        return service;
    }

    /** Creates the file-transfer SDK's service and lets the SDK's bindService reach it. */
    public static TransferService transferService() {
        TransferService service = Robolectric.buildService(TransferService.class).create().get();
        Intent intent = new Intent(app(), TransferService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), TransferService.class), service.onBind(intent));
        return service;
    }

    /**
     * Lets background work (the scan, list loads, transfers) reach the main thread: runs the main
     * looper, 20 ms of its clock at a time, until done holds; fails after a minute.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
