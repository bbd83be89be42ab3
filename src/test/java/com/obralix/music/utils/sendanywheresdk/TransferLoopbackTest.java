/*
 * Runs Smart share from start to finish against a local TransferServer, whose address is passed to
 * the SDK through a system property. setUp writes a library song with random bytes and a fixed
 * modification time, then opens MainActivity. The send path goes from the song row's popup to a
 * dialog that shows the key. The receive path goes from Settings, where the key is typed, to a
 * ReceiverService that the test starts itself. The checks compare the received file byte for byte
 * and by modification time, and check that the media scanner was told about it. Network failures
 * are checked through the toasts the app shows.
 */
package com.obralix.music.utils.sendanywheresdk;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.app;
import static com.obralix.music.TestLibrary.pathOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlazo.net.task.NetworkConfig;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import transferserver.TransferServer;

/**
 * Smart share against the loopback transfer server: a song sent from its popup gets a key, and
 * that key entered in Settings brings the same bytes into the receive folder and the library.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferLoopbackTest {
    private TransferServer server;
    private MainActivity activity;
    private File song;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh server with its own temporary storage directory is started for each test and
        // stopped in tearDown.
        server = TransferServer.start(0, Files.createTempDirectory("transfer-server").toFile());
        // The SDK reads the server address from this property, so the property must be set before
        // any transfer starts.
        System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, server.getApiUrl());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        song = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 10)));
        // 300 * 1024 + 17 = 307217 bytes, filled by a Random with a fixed seed so the content is
        // the same on every run.
        byte[] content = new byte[300 * 1024 + 17];
        new Random(7).nextBytes(content);
        Files.write(song.toPath(), content);
        // A fixed modification time that is later checked against the received copy.
        assertTrue(song.setLastModified(1500000000000L));
        TestLibrary.synchronousRx();
        TestLibrary.scan();
        TestLibrary.resetRx();
        TestLibrary.musicService(200000);
        TestLibrary.transferService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @After
    public void tearDown() {
        // The SDK is shut down and the property cleared before the server stops, so nothing from
        // this test reaches the next one.
        TransferSdk.shutdown();
        System.clearProperty(NetworkConfig.SERVER_URL_PROPERTY);
        server.stop();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /** Song list → the song's more button → Smart share in its popup. */
    private void smartShareFromPopup() throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        // The song list is filled asynchronously, so the test waits until it has a row.
        TestLibrary.await("the song list", () -> list.getAdapter().getItemCount() > 0);
        // Exact 1080 by 1920 specs give the list a size, so its first row exists as child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.tv_item_song_title)).getText().toString());
        row.findViewById(R.id.ib_item_song_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_smart_share_song).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsFragment settings() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) return (SettingsFragment) fragment;
        }
        throw new AssertionError("no Settings page");
    }

    /** Settings → Smart share → the key typed into its dialog → OK; returns the dialog's service intent. */
    private Intent receiveFromSettings(String key) {
        SettingsFragment settings = settings();
        settings.getView().findViewById(R.id.ll_settings_smart_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through the Settings fragment's child manager, under the tag
        // "SmartShare".
        Dialog dialog = ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag("SmartShare")).getDialog();
        ((EditText) dialog.findViewById(R.id.tv_key_smart_share)).setText(key);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Started-service intents are taken one at a time, and any that are not for
        // ReceiverService are skipped. If none is left, null is returned.
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !ReceiverService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private void startReceiver(Intent intent) {
        assertNotNull("Settings starts the receiver", intent);
        // Settings only asks for the service to start. The test builds the service from that
        // intent and runs one start command.
        Robolectric.buildService(ReceiverService.class, intent).create().startCommand(0, 1);
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    @Test
    public void aSongSentFromItsPopupIsReceivedByKeyIntoTheLibrary() throws Exception {
        smartShareFromPopup();
        // The key dialog appears only after the server answers, so the test waits for dialog text
        // that begins with the key message.
        TestLibrary.await("the key", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith(toast(R.string.message_sendanywhere_key)));
        // The key is whatever follows the message prefix, trimmed. For example, a text made of the
        // prefix followed by " 123" gives "123".
        String key = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .substring(toast(R.string.message_sendanywhere_key).length()).trim();
        assertFalse(key.isEmpty());

        startReceiver(receiveFromSettings(key));
        // The receiver writes into SendAnywhere under external storage, keeping the sent file's
        // name. Its success toast is the message followed by that folder's path.
        File saved = new File(Environment.getExternalStorageDirectory(), "SendAnywhere/" + song.getName());
        String success = toast(R.string.smartshare_success) + Environment.getExternalStorageDirectory() + "/SendAnywhere";
        TestLibrary.await("the received song", () -> ShadowToast.showedToast(success));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(song.lastModified(), saved.lastModified());
        // No file with the ".sendanywhere" suffix remains beside the saved copy.
        assertFalse(new File(saved.getPath() + ".sendanywhere").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void aWrongKeySaysTheKeyIsInvalid() throws Exception {
        // No send happens in this test, so this key was never issued by the fresh server and the
        // receive ends with the invalid-key toast.
        startReceiver(receiveFromSettings("000000"));
        TestLibrary.await("the message", () -> ShadowToast.showedToast(toast(R.string.smartshare_invalid_key)));
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        // The server can't be reached: the send says so once its retries end.
        server.stop();
        smartShareFromPopup();
        TestLibrary.await("the message", () -> ShadowToast.showedToast(toast(R.string.smartshare_error_network)));

        // With no active network, the app shows the no-network toast straight away, with no
        // waiting, both from the popup and from Settings.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ShadowToast.reset();
        smartShareFromPopup();
        assertEquals(toast(R.string.smartshare_no_network), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        settings().getView().findViewById(R.id.ll_settings_smart_share).performClick();
        assertEquals(toast(R.string.smartshare_no_network), ShadowToast.getTextOfLatestToast());
        // When there is no network, Settings shows only the toast and never adds the key dialog.
        assertNull(settings().getChildFragmentManager().findFragmentByTag("SmartShare"));
        // ButterKnife's click debounce is static; it re-arms on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
