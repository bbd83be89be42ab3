package com.obralix.music.utils.sendanywheresdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.lanlazo.net.task.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import transferserver.TransferServer;

/**
 * Sends a file through the wrappers to the loopback transfer server and receives it by key,
 * comparing the bytes; every wait is bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferLoopbackTest {
    private TransferServer server;
    private File serverDir;
    private Application app;

    /** Collects callback events; they arrive on the main looper. */
    private static final class Events implements SendAnywhereTransfer.Callback {
        final List<int[]> codes = Collections.synchronizedList(new ArrayList<int[]>());
        final List<Object> data = Collections.synchronizedList(new ArrayList<Object>());

        @Override
        public void onEvent(int kind, int code, Object value) {
            codes.add(new int[]{kind, code});
            data.add(value);
        }

        Object find(int kind, int code) {
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i)[0] == kind && codes.get(i)[1] == code) return data.get(i);
            }
            return null;
        }

        int finish() {
            for (int[] c : codes) if (c[0] == 1) return c[1];
            return 0;
        }

        boolean has(int kind, int code) {
            for (int[] c : codes) if (c[0] == kind && c[1] == code) return true;
            return false;
        }
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serverDir = Files.createTempDirectory("transfer-server").toFile();
        server = TransferServer.start(0, serverDir);
        System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, server.getApiUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(NetworkConfig.SERVER_URL_PROPERTY);
        server.stop();
    }

    private static void await(Events events, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (events.finish() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsAndReceivesAFileByKey() throws Exception {
        byte[] content = new byte[300 * 1024 + 17];
        new Random(7).nextBytes(content);
        File song = new File(app.getFilesDir(), "My Song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(content);
        }
        long mtime = 1500000000000L;
        assertTrue(song.setLastModified(mtime));

        Events sent = new Events();
        SendAnywhereSender sender = new SendAnywhereSender(app,
                Collections.singletonList(new SendFileItem(song)), true);
        sender.setCallback(sent);
        sender.start();
        await(sent, 30000);
        String key = (String) sent.find(10, 2571);
        assertNotNull("key", key);
        assertEquals(257, sent.finish());

        Events received = new Events();
        SendAnywhereReceiver receiver = new SendAnywhereReceiver(app, key);
        receiver.setCallback(received);
        receiver.start();
        await(received, 30000);
        assertEquals(257, received.finish());

        File saved = new File(Environment.getExternalStorageDirectory(), "SendAnywhere/My Song.mp3");
        assertTrue(saved.exists());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        assertEquals(mtime, saved.lastModified());
        assertFalse(new File(saved.getPath() + ".sendanywhere").exists());

        SendAnywhereTransfer.TransferInfo info = null;
        for (Object o : received.data) if (o instanceof SendAnywhereTransfer.TransferInfo) info = (SendAnywhereTransfer.TransferInfo) o;
        assertNotNull(info);
        assertEquals(saved.getPath(), info.getFileUri().getPath());
        assertEquals(content.length, info.getTotalSize());
        assertEquals(content.length, info.getTransferredSize());
    }

    @Test
    public void unknownKeyReportsInvalidKey() throws Exception {
        Events received = new Events();
        SendAnywhereReceiver receiver = new SendAnywhereReceiver(app, "000000");
        receiver.setCallback(received);
        receiver.start();
        await(received, 30000);
        assertTrue(received.has(2, 532));
        assertEquals(259, received.finish());
    }

    @Test
    public void unreachableServerReportsNetworkError() throws Exception {
        server.stop();
        Events sent = new Events();
        File song = new File(app.getFilesDir(), "a.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        SendAnywhereSender sender = new SendAnywhereSender(app,
                Collections.singletonList(new SendFileItem(song)), true);
        sender.setCallback(sent);
        sender.start();
        await(sent, 30000);
        assertTrue(sent.has(2, 515));
        assertEquals(259, sent.finish());
    }
}
