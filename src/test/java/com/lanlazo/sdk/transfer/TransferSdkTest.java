/*
 * Drives the transfer SDK end to end under Robolectric against a local transfer server that
 * listens on a free port and keeps its files in a temporary folder. Each test builds screens or
 * services, starts sends, uploads or receives through the SDK manager, then waits with
 * TestLibrary.await for the asynchronous result before checking saved bytes, dialogs, toasts,
 * notifications or the activity screen's cards. setUp releases the manager and points the SDK at
 * the fresh server through system properties; tearDown shuts the SDK down, clears those properties
 * and stops the server. Transfers are read back by index, so several tests depend on the order in
 * which they were created.
 */
package com.lanlazo.sdk.transfer;

import static com.obralix.music.TestLibrary.addSong;
import static com.obralix.music.TestLibrary.app;
import static com.obralix.music.TestLibrary.pathOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlazo.net.task.NetworkConfig;
import com.lanlazo.net.task.ProfileInfo;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.activity.ActivityActivity;
import com.lanlazo.sdk.transfer.activity.ReceiveActivity;
import com.lanlazo.sdk.transfer.activity.SendActivity;
import com.lanlazo.sdk.transfer.command.FileListRequest;
import com.lanlazo.sdk.transfer.command.HistoryRequest;
import com.lanlazo.sdk.transfer.command.ProfileRequest;
import com.lanlazo.sdk.transfer.command.TransferRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.files.UriFileUtils;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;
import com.lanlazo.sdk.transfer.manager.TransferManager;
import com.lanlazo.sdk.transfer.model.TransferState;
import com.lanlazo.sdk.transfer.service.TransferService;
import com.music.nicatsoftpro.R;
import com.obralix.music.TestLibrary;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.sendanywheresdk.ReceiverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import transferserver.TransferServer;

/**
 * The transfer SDK's screens, history and notifications against the loopback transfer server: the
 * app's smart share and the SDK's own send and receive screens run through the SDK's manager and
 * its service, and the activity screen lists what they did.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferSdkTest {
    /**
     * A new server is started for every test and stopped in tearDown.
     */
    private TransferServer server;
    /**
     * Kept so a test can later check, through its shadow, whether the service left the foreground.
     */
    private TransferService service;
    /**
     * The payload every transfer carries, rewritten in setUp and compared byte for byte after each
     * receive.
     */
    private File file;

    @Before
    public void setUp() throws Exception {
        // Releases any manager an earlier test left behind, so each test starts from a fresh one.
        TransferManager.release();
        // Mounted external storage and the two storage grants let receives write into the shared
        // folders the tests read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the server pick a free port; its stored files go into a new temporary
        // folder.
        server = TransferServer.start(0, Files.createTempDirectory("transfer-server").toFile());
        // Points the SDK's API and push URLs at this server; tearDown clears both so no later test
        // reaches a stopped server.
        System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, server.getApiUrl());
        System.setProperty(NetworkConfig.PUSH_URL_PROPERTY, server.getPushUrl());
        file = new File(app().getCacheDir(), "Track.mp3");
        // 200 * 1024 + 3 = 204803 bytes, not a whole number of KB; seed 3 gives the same content
        // on every run, so byte comparisons after a transfer are deterministic.
        byte[] content = new byte[200 * 1024 + 3];
        new Random(3).nextBytes(content);
        Files.write(file.toPath(), content);
    }

    @After
    public void tearDown() {
        // The SDK is shut down first, while the server still answers.
        TransferSdk.shutdown();
        System.clearProperty(NetworkConfig.SERVER_URL_PROPERTY);
        System.clearProperty(NetworkConfig.PUSH_URL_PROPERTY);
        server.stop();
    }


    /** The activity screen's cards as "state|key" once its list has loaded. */
    private static List<String> cards(ActivityActivity screen, int count) throws InterruptedException {
        // Shared by the tests that read cards: the screen, the expected count, then the visible
        // rows in adapter order.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the adapter count is awaited before any child is read.
        TestLibrary.await("the activity list", () -> list.getAdapter().getItemCount() == count);
        // A RecyclerView has no children until it is measured and laid out; 1080x4000 leaves room
        // for every card the tests create, at most four.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Each entry is the state text, a bar, then the device text, so a card without a
            // device name ends right after the bar.
            cards.add(((TextView) card.findViewById(R.id.textState)).getText() + "|"
                    + ((TextView) card.findViewById(R.id.textDevice)).getText());
        }
        return cards;
    }

    private static String string(int id) {
        return app().getString(id);
    }

    private static SdkTransferManager manager() {
        // Calls init before every read, so callers need not have initialised the manager
        // themselves.
        TransferManager.init(app());
        return TransferManager.getInstance().getTransferManager();
    }

    /** Starts a transfer with a listener and returns the transfer once it has finished. */
    private static FileTransferTask finished(Consumer<AbstractTask.TaskListener> start) {
        // The ended task is handed across threads through an AtomicReference that the await loop
        // polls until it is set.
        AtomicReference<AbstractTask> done = new AtomicReference<>();
        start.accept(new AbstractTask.TaskListener() {
            @Override
            public void onTaskEnded(AbstractTask task) {
                done.set(task);
            }
        });
        TestLibrary.await("the transfer", () -> done.get() != null);
        return (FileTransferTask) done.get();
    }

    /** Makes the app a device the server has not seen: its next call registers it under the name. */
    private static SharedPreferences newDevice(String name) {
        // A new build model plus cleared device preferences makes the next request register as a
        // new device under that name.
        ShadowBuild.setModel(name);
        SharedPreferences device = app().getSharedPreferences("sendanywhere_device", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the clear is complete before any request reads the
        // device preferences.
        device.edit().clear().commit();
        return device;
    }

    /** Sends the file from SendActivity and returns the key its key tab shows. */
    private String sendFromSendActivity() throws InterruptedException {
        // The file goes in as a File[] extra; setup() runs create, start and resume before the
        // test reads the key.
        Activity send = Robolectric.buildActivity(SendActivity.class,
                new Intent(app(), SendActivity.class).putExtra("file", new File[]{file})).setup().get();
        TextView key = send.findViewById(R.id.textKey);
        // The key text holds only digits once the server has issued a key.
        TestLibrary.await("the key", () -> key.getText().toString().matches("\\d+"));
        // After sending the screen finishes itself; the next started activity must be the activity
        // screen.
        TestLibrary.await("the hand-off to the activity screen", send::isFinishing);
        assertEquals(ActivityActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        return key.getText().toString();
    }

    /** Shares a song from the song list's menu, as the user does; returns the song's file. */
    private File shareASongFromItsMenu() throws Exception {
        // Rx runs synchronously only while the song is added and the library scanned, then goes
        // back to normal scheduling for the screens.
        TestLibrary.synchronousRx();
        File song = new File(pathOf(addSong("Rock", "Alpha", "Ann", "One", 200000, 10)));
        // The song's file is overwritten with the test payload, so the bytes received later can be
        // compared with a known source.
        Files.copy(file.toPath(), song.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        TestLibrary.scan();
        TestLibrary.resetRx();
        TestLibrary.musicService(200000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time lets the main screen's delayed startup work run before
        // the song list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        RecyclerView songs = main.findViewById(R.id.rv_songs);
        TestLibrary.await("the song list", () -> songs.getAdapter().getItemCount() > 0);
        // Laying out the list creates its first row, whose overflow button is clicked next.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        songs.getChildAt(0).findViewById(R.id.ib_item_song_more).performClick();
        // Smart share is picked from the popup window that the overflow button opened.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_smart_share_song).performClick();
        return song;
    }

    @Test
    public void aSongSharedAndReceivedInTheAppIsListedOnTheActivityScreen() throws Exception {
        // The transfer service runs before the share starts, so the send has somewhere to run.
        service = TestLibrary.transferService();
        File song = shareASongFromItsMenu();
        String prefix = string(R.string.message_sendanywhere_key);
        // The key follows a localized prefix in the dialog text; checking the prefix skips any
        // earlier dialog, and the key is the rest of the text, trimmed.
        TestLibrary.await("the key", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(prefix));
        String key = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .substring(prefix.length()).trim();

        // The app's receiver service takes the key as an extra and saves into a fixed folder under
        // external storage, not into Download.
        Robolectric.buildService(ReceiverService.class, new Intent(app(), ReceiverService.class)
                .putExtra(ReceiverService.EXTRA_KEY, key)).create().startCommand(0, 1);
        File saved = new File(Environment.getExternalStorageDirectory(), "SendAnywhere/" + song.getName());
        TestLibrary.await("the received song", () -> saved.exists());
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(saved.toPath()));
        // Index 1 exists only once the receive has been added; the send at index 0 and the receive
        // must both finish before the history is read.
        TestLibrary.await("both transfers to finish", () -> TransferManager.getInstance().getTransferManager().getTransfer(1) != null
                && TransferManager.getInstance().getTransferManager().getTransfer(0).isFinished()
                && TransferManager.getInstance().getTransferManager().getTransfer(1).isFinished());

        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        List<String> cards = cards(screen, 2);
        // The receive card comes before the send card, and neither shows a device name.
        assertEquals("[" + string(R.string.received) + "|, " + string(R.string.sent) + "|]", cards.toString());
    }

    @Test
    public void sharingASongWhileTheServerIsDownShowsTheNetworkError() throws Exception {
        service = TestLibrary.transferService();
        // With the server stopped before the share, the key request fails; the toasts must show
        // the network error and not the download-path error.
        server.stop();
        shareASongFromItsMenu();
        TestLibrary.await("the failure", () -> ShadowToast.showedToast(string(R.string.smartshare_error)));
        assertTrue(ShadowToast.showedToast(string(R.string.smartshare_error_network)));
        assertFalse(ShadowToast.showedToast(string(R.string.smartshare_invalid_download_path)));
    }

    @Test
    public void sendActivitySendsAFileThatReceiveActivityReceivesByKey() throws Exception {
        service = TestLibrary.transferService();
        String key = sendFromSendActivity();

        // Started with a key, the receive screen begins the download at once and hands off to the
        // activity screen.
        Activity receive = Robolectric.buildActivity(ReceiveActivity.class,
                new Intent(app(), ReceiveActivity.class).putExtra("key", key)).setup().get();
        TestLibrary.await("the hand-off to the activity screen", receive::isFinishing);
        assertEquals(ActivityActivity.class.getName(), shadowOf(receive).getNextStartedActivity().getComponent().getClassName());
        // The SDK's own screens save into the public Download folder, unlike the app's receiver
        // service.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getName());
        TestLibrary.await("the received file", () -> TransferManager.getInstance().getTransferManager().getTransfer(0).isFinished());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));

        // A key nobody sent shows its error on the form and lets the user try again.
        Activity again = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.editKey)).setText("000000");
        // 000000 was never issued in this test, so the server rejects it as a key.
        again.findViewById(R.id.buttonDownload).performClick();
        // The button is disabled while the request is out.
        assertFalse(again.findViewById(R.id.buttonDownload).isEnabled());
        TextView error = again.findViewById(R.id.textError);
        TestLibrary.await("the error", () -> error.getText().length() > 0);
        assertEquals(string(R.string.sdk_message_invalid_key), error.getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutError).getVisibility());
        // After the error shows the button is enabled again and the screen stays open, so the user
        // can correct the key.
        assertTrue(again.findViewById(R.id.buttonDownload).isEnabled());
        assertFalse(again.isFinishing());
    }

    @Test
    public void leavingSendActivityWhileItLoadsSendsNothing() throws Exception {
        service = TestLibrary.transferService();
        // Three tasks blocked on a latch occupy the content-provider executor, so the send
        // screen's file loading queues behind them.
        ExecutorService loaders = ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.ContentProvider);
        CountDownLatch loading = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            loaders.execute(() -> {
                try {
                    loading.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The screen is built while its loading cannot run yet.
        Activity send = Robolectric.buildActivity(SendActivity.class,
                new Intent(app(), SendActivity.class).putExtra("file", new File[]{file})).setup().get();
        // Back asks whether to leave; the positive button confirms while the file list is still
        // loading.
        send.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Opening the latch lets the queued loading run after the screen is gone; shutdown and
        // awaitTermination wait until all of it has finished.
        loading.countDown();
        loaders.shutdown();
        assertTrue(loaders.awaitTermination(10, TimeUnit.SECONDS));
        // The looper is idled, one second is given to any late work, and it is idled again before
        // counting, so a transfer started late would still be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager().getTransferCount());
    }

    @Test
    public void aReceivedKeyIsKeptUntilItIsDeleted() throws Exception {
        TransferManager.init(app());
        ReceivedKeysTable keys = TransferManager.getInstance().getDatabaseManager().getReceivedKeysTable();
        // Times are in seconds; the key is set to expire 600 seconds after it was sent.
        long now = System.currentTimeMillis() / 1000;
        keys.insert(new ReceivedKeysTable.ReceivedKey.ReceivedKeyBuilder().setKey("123456").setDeviceId("peer")
                .setDeviceName("Ann's phone").setSentAt((int) now).setExpireAt((int) now + 600)
                .setFileCount(2).setFileSize(4096).setRead(false).build());

        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        // An unread key shows as an incoming card with the sender's device name and a visible
        // receive button.
        assertEquals("[" + string(R.string.incoming) + "|Ann's phone]", cards(screen, 1).toString());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View card = list.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.receive).getVisibility());
        // Delete asks first; the positive button confirms it.
        card.findViewById(R.id.delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the table is polled until no unread key is left, then
        // the list must be empty and the no-items layout visible.
        TestLibrary.await("the key to be deleted", () -> keys.getUnreadKeys().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutNoItems).getVisibility());
    }

    @Test
    public void aKeyDeletedWhileAnotherArrivesLeavesTheNewOneListed() throws Exception {
        TransferManager.init(app());
        ReceivedKeysTable keys = TransferManager.getInstance().getDatabaseManager().getReceivedKeysTable();
        long now = System.currentTimeMillis() / 1000;
        // One unread key is listed before the delete question is opened.
        keys.insert(receivedKey("123456", "Ann's phone", now));
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        cards(screen, 1);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // With no item animator, removed cards leave the layout at once, so the only child left is
        // the remaining key.
        list.setItemAnimator(null);
        // The delete question stays open while the next key is inserted.
        list.getChildAt(0).findViewById(R.id.delete).performClick();

        // Bob's key comes in while the question is open and goes to the top of the list.
        ReceivedKeysTable.ReceivedKey bob = receivedKey("654321", "Bob's phone", now + 1);
        // The second key is sent one second later, so it sorts above the first.
        keys.insert(bob);
        // The insert broadcast is what tells the open screen that a key arrived.
        ReceivedKeysTable.sendInsertBroadcast(app(), bob);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must delete only the key the question was asked for, leaving the newer card
        // as the single entry.
        assertEquals("[" + string(R.string.incoming) + "|Bob's phone]", cards(screen, 1).toString());
    }

    @Test
    public void theActivityScreenStillListsItsCardsWhenItIsRecreated() throws Exception {
        TransferManager.init(app());
        TransferManager.getInstance().getDatabaseManager().getReceivedKeysTable()
                .insert(receivedKey("123456", "Ann's phone", System.currentTimeMillis() / 1000));
        // A controller is kept so the same screen can be recreated.
        ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class).setup();
        cards(screen.get(), 1);
        // recreate() runs a configuration-change cycle; the new instance must reload the same
        // card.
        screen.recreate();
        assertEquals("[" + string(R.string.incoming) + "|Ann's phone]", cards(screen.get(), 1).toString());
    }

    /** An unread key for one file, sent at sentAt (seconds) by the named device, valid for ten minutes. */
    private static ReceivedKeysTable.ReceivedKey receivedKey(String key, String deviceName, long sentAt) {
        // The device name doubles as the device id, so each name gives a distinct sender.
        return new ReceivedKeysTable.ReceivedKey.ReceivedKeyBuilder().setKey(key).setDeviceId(deviceName)
                .setDeviceName(deviceName).setSentAt((int) sentAt).setExpireAt((int) sentAt + 600)
                .setFileCount(1).setFileSize(4096).setRead(false).build();
    }

    @Test
    public void tappingTheTransferNotificationOpensTheReceiveScreen() throws Exception {
        service = TestLibrary.transferService();
        // The manager must exist before the notification's intent service is started.
        manager();
        // The intent matches the one the SDK's notification sends when it is tapped.
        Intent tap = new Intent(app(), SdkTransferManager.NotificationIntentService.class).setAction(SdkTransferManager.START_ACTIVITY_ACTION);
        // Tapped before any transfer is listed, then again once a receive by a key nobody sent has failed.
        Robolectric.buildService(SdkTransferManager.NotificationIntentService.class, tap).create().startCommand(0, 1);
        // The first tap comes before any transfer is listed; a receive with an unknown key then
        // ends with an error.
        assertTrue(finished(l -> manager().receive("000000", l, SdkTransferManager.UiMode.UI_MODE_ACTIVITY)).hasError());
        // The second tap, with the failed receive now listed, must open the receive screen.
        Robolectric.buildService(SdkTransferManager.NotificationIntentService.class, tap).create().startCommand(0, 1);
        // The activity starts asynchronously, so the test waits for one to be queued before
        // checking its class.
        TestLibrary.await("the receive screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(ReceiveActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferNotificationsShowProgressThenTheResult() throws Exception {
        service = TestLibrary.transferService();
        // Progress snapshots go into a concurrent map, since progress callbacks and the test
        // thread both touch it.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // What the service's notification shows when a transfer has moved all its bytes.
        Map<FileTransferTask, Notification> whenDone = new ConcurrentHashMap<>();
        TransferManager.init(app());
        // Every added transfer gets a progress listener, which keeps the notification posted under
        // 0x5d0 at the moment percent equals scale.
        TransferManager.getInstance().getTransferManager().addListener(new SdkTransferManager.TransferListener() {
            @Override
            public void onTransferAdded(FileTransferTask transfer) {
                transfer.addProgressListener(new FileTransferTask.TransferProgressListener() {
                    @Override
                    public void onProgressChanged(FileTransferTask task, int percent, int scale, int index, TransferTask.TransferFile file) {
                        if (percent == scale) whenDone.put(task, shadowOf(notifications).getNotification(0x5d0));
                    }
                });
            }

            @Override
            public void onTransferUpdated(FileTransferTask transfer) {
            }
        });
        // The receive starts only after the send has finished, so the two never share the
        // service's notification at the same time.
        String key = sendFromSendActivity();
        // One transfer at a time, as both share the service's notification.
        TestLibrary.await("the send", () -> TransferManager.getInstance().getTransferManager().getTransfer(0).isFinished());
        Robolectric.buildService(ReceiverService.class, new Intent(app(), ReceiverService.class)
                .putExtra(ReceiverService.EXTRA_KEY, key)).create().startCommand(0, 1);

        // Both result lines use the SDK's size format for the one file, then the file count and
        // the word for files.
        String size = UriFileUtils.formatSize(file.length());
        String received = string(R.string.received) + " " + size + "/1 " + string(R.string.sdk_files);
        String sent = string(R.string.sent) + " " + size + "/1 " + string(R.string.sdk_files);
        // The result notification is polled until it lists exactly two lines, the receive first
        // and the send second.
        TestLibrary.await("the result", () -> {
            Notification result = shadowOf(notifications).getNotification(0x5d2);
            CharSequence[] lines = result == null ? null : result.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            return lines != null && lines.length == 2 && received.equals(lines[0].toString()) && sent.equals(lines[1].toString());
        });
        // Its single-line text shows only the newest result, the receive.
        assertEquals(received, shadowOf(notifications).getNotification(0x5d2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // While bytes moved, the service's notification showed them; it went away with the last transfer.
        assertEquals(2, whenDone.size());
        // One snapshot per transfer: both the send and the receive reached full progress.
        for (Notification progress : whenDone.values()) {
            assertEquals(string(R.string.notification_title_service), progress.extras.getString(Notification.EXTRA_TITLE));
            // Progress max and value are both 10000, so the bar is full; the text shows moved size
            // over total size.
            assertEquals(10000, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(10000, progress.extras.getInt(Notification.EXTRA_PROGRESS));
            assertEquals(size + " / " + size, progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // Once no transfer runs, the service leaves the foreground and its progress notification
        // is removed.
        TestLibrary.await("the service to leave the foreground", () -> shadowOf(service).isForegroundStopped());
        assertEquals(null, shadowOf(notifications).getNotification(0x5d0));
        // The app's own notification for the receive ends with where the song went.
        assertEquals(string(R.string.smartshare_success) + Environment.getExternalStorageDirectory() + "/SendAnywhere",
                shadowOf(notifications).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anUploadGivesALinkThatReceivesTheSameFile() throws Exception {
        service = TestLibrary.transferService();
        // An upload of the single payload file; finished() returns the ended task.
        FileTransferTask upload = finished(l -> manager().upload(Collections.singletonList(new SdkTransferManager.TransferFile(file)), l,
                SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        // The upload's identifier is a link on the server's host, the API URL with its api segment
        // dropped.
        String link = ((TransferRequest) upload).getIdentifier();
        assertTrue(link, link.startsWith(server.getApiUrl().replace("/api/", "/")));

        // The link itself works as the receive key.
        FileTransferTask receive = finished(l -> manager().receive(link, l, SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        assertFalse(receive.hasError());
        // A receive by link saves under the fixed folder in external storage, while key receives
        // through the SDK screens land in Download.
        File saved = new File(Environment.getExternalStorageDirectory(), "SendAnywhere/" + file.getName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aTransferStartedWhileTheActivityScreenIsOpenFinishesThere() throws Exception {
        service = TestLibrary.transferService();
        // The screen opens with zero cards, before anything is sent.
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        cards(screen, 0);
        FileTransferTask send = finished(l -> manager().sendDirect(Collections.singletonList(new SdkTransferManager.TransferFile(file)), l,
                SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        assertFalse(send.hasError());
        // The finished send must appear on the already open screen without reopening it.
        assertEquals("[" + string(R.string.sent) + "|]", cards(screen, 1).toString());
    }

    @Test
    public void aFinishedUploadIsListedAfterTheSdkRestarts() throws Exception {
        service = TestLibrary.transferService();
        // A second file of 90 * 1024 = 92160 zero bytes makes this a two-file upload.
        File second = new File(app().getCacheDir(), "Cover.bin");
        Files.write(second.toPath(), new byte[90 * 1024]);
        FileTransferTask upload = finished(l -> manager().upload(Arrays.asList(new SdkTransferManager.TransferFile(file),
                new SdkTransferManager.TransferFile(second)), l, SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        // The upload is stored in history before the manager is released.
        TestLibrary.await("the stored upload", () -> TransferManager.getInstance().getDatabaseManager().getTransferHistory()
                .queryByModes(EnumSet.allOf(TransferState.class), false).size() == 1);
        // After release the manager holds no transfers, so the card below can only come from
        // stored history.
        TransferManager.release();

        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        assertEquals("[" + string(R.string.link_shared) + "|]", cards(screen, 1).toString());
        View card = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(((TransferRequest) upload).getIdentifier(), ((TextView) card.findViewById(R.id.textLink)).getText().toString());
        // The card shows the combined size, 204803 + 92160 = 296963 bytes in the SDK's format,
        // over 2 files.
        assertEquals(UriFileUtils.formatSize(file.length() + second.length()) + "/2 " + string(R.string.sdk_files),
                ((TextView) card.findViewById(R.id.textFileSize)).getText().toString());
    }

    @Test
    public void aSongSharedThroughTheAppsFileProviderIsReadyToSend() throws Exception {
        // A content URI from the app's FileProvider, as a share from the app would produce.
        Uri uri = FileProvider.getUriForFile(app(), MusicUtils.FILE_PROVIDER_AUTHORITY, file);
        SdkTransferManager.TransferFile shared = new SdkTransferManager.TransferFile(app(), uri, new AtomicBoolean());
        assertTrue(shared.isValid());
        assertEquals(file.getName(), shared.getFileName());
        // The transfer file resolves the URI to the cached file's name and to a path with the same
        // bytes.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(shared.getUri().getPath()).toPath()));
    }

    @Test
    public void aFileWithALongNameIsReceived() throws Exception {
        service = TestLibrary.transferService();
        // 246 letters plus ".mp3" make a 250-character name, near the common 255-byte limit for a
        // file name.
        File longName = new File(app().getCacheDir(), String.join("", Collections.nCopies(246, "a")) + ".mp3");
        Files.copy(file.toPath(), longName.toPath());
        FileTransferTask send = finished(l -> manager().sendDirect(Collections.singletonList(new SdkTransferManager.TransferFile(longName)), l,
                SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        // The send's option key is used as the receive key.
        finished(l -> manager().receive(send.getOptionKey(), l, SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), longName.getName());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aHistoryCardNamesItsPeerDevice() throws Exception {
        service = TestLibrary.transferService();
        // The send is made as one newly registered device and the receive as another.
        newDevice("Ann's phone");
        FileTransferTask send = finished(l -> manager().sendDirect(Collections.singletonList(new SdkTransferManager.TransferFile(file)), l,
                SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        newDevice("Bob's phone");
        finished(l -> manager().receive(send.getOptionKey(), l, SdkTransferManager.UiMode.UI_MODE_ACTIVITY));

        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        cards(screen, 2);
        // The first card, the receive, must name the sending device; the name is filled in later,
        // so it is awaited.
        TextView peer = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.textDevice);
        TestLibrary.await("the peer's name", () -> peer.getText().length() > 0);
        assertEquals("Ann's phone", peer.getText().toString());
    }

    @Test
    public void aKeySentToADeviceIsKeptThereByItsPushAndReceivedFromItsCard() throws Exception {
        service = TestLibrary.transferService();
        // A file-list request registers the receiving device, whose id and password are then
        // copied out of its preferences.
        SharedPreferences device = newDevice("Bob's phone");
        assertFalse(new FileListRequest().start(app(), null).hasError());
        Map<String, ?> bob = device.getAll();
        newDevice("Ann's phone");
        // Two sends go to the receiving device's id, each waited for in turn.
        for (int i = 0; i < 2; i++) {
            finished(l -> manager().sendToDevice((String) bob.get("device_id"), Collections.singletonList(new SdkTransferManager.TransferFile(file)), l,
                    SdkTransferManager.UiMode.UI_MODE_ACTIVITY));
        }

        // Restoring the receiver's credentials makes the push handling below act as that device.
        device.edit().putString("device_id", (String) bob.get("device_id")).putString("device_password", (String) bob.get("device_password")).commit();
        ReceivedKeysTable keys = TransferManager.getInstance().getDatabaseManager().getReceivedKeysTable();
        Bundle push = new Bundle();
        // A push with this action asks the SDK to fetch the keys queued for the device.
        push.putString("action", "recv_key");
        // A push comes when a key reaches Bob's queue; Ann's hand-overs run beside her sends, so
        // the push is handled again each second until both keys are found.
        long[] next = {0};
        // The push is handled again at most once a second until both keys are stored as unread.
        TestLibrary.await("the pushed keys", () -> {
            if (System.currentTimeMillis() >= next[0]) {
                next[0] = System.currentTimeMillis() + 1000;
                TransferManager.getInstance().getNotificationManager().handleIntent(push);
            }
            return keys.getUnreadKeys().size() == 2;
        });
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The key notification lists one line per key: sender name, size and file count.
        Notification pushed = shadowOf(notifications).getNotification(0x5d1);
        assertEquals(string(R.string.notification_title_transfer), pushed.extras.getString(Notification.EXTRA_TITLE));
        String line = "Ann's phone " + UriFileUtils.formatSize(file.length()) + "/1 " + string(R.string.sdk_files);
        assertEquals("[" + line + ", " + line + "]", Arrays.toString(pushed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        // Both finished sends come first, then the two incoming keys from the sending device.
        ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        // Ann's sends, finished before anyone received them, and the keys pushed to Bob.
        assertEquals("[" + string(R.string.sent) + "|, " + string(R.string.sent) + "|, " + string(R.string.incoming) + "|Ann's phone, "
                + string(R.string.incoming) + "|Ann's phone]", cards(screen, 4).toString());
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(2).findViewById(R.id.receive).performClick();
        // Tapping receive on the third card, the first incoming key, downloads the file into
        // Download.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getName());
        // The download is awaited until it reaches full length, so bytes are compared only on a
        // complete file.
        TestLibrary.await("the received file", () -> saved.length() == file.length());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
        // Receiving from a device not yet trusted offers to trust it.
        TestLibrary.await("the trust question", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // Receiving from a device not yet trusted asks whether to trust it, naming the sender.
        assertEquals(app().getString(R.string.ask_for_trusted_device, "Ann's phone"), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDevicePublishedNearbyIsFoundAndTheDeviceListNamesTheUsersDevices() throws Exception {
        TransferManager.init(app());
        SharedPreferences device = newDevice("Ann's phone");
        // A profile request registers the first device and publishes it nearby.
        assertFalse(new ProfileRequest().start(app(), null).hasError());
        String ann = device.getString("device_id", null);
        newDevice("Bob's phone");
        // From the second device, the nearby list holds exactly one entry, the first device.
        HistoryRequest nearby = new HistoryRequest();
        nearby.start(app(), null);
        assertEquals(1, nearby.getFiles().length);
        assertEquals(ann, nearby.getFiles()[0].getDeviceId());
        assertEquals("Ann's phone", nearby.getFiles()[0].getDeviceName());

        List<String> names = new ArrayList<>();
        for (ProfileInfo profile : new FileListRequest().start(app(), null).getFiles()) {
            names.add(profile.getDeviceName());
        }
        // The names are sorted before comparison, so the test does not depend on the server's
        // order.
        Collections.sort(names);
        assertEquals("[Ann's phone, Bob's phone]", names.toString());
    }
}
