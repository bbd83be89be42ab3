/*
 * Turns SDK transfer activity into two Android notifications: one lists incoming push offers and
 * one summarises finished transfers. Once attached, the manager listens to the transfer manager,
 * and each added task is wrapped in an item whose progress and end callbacks rebuild the transfer
 * summary. A bundle carrying an "action" key starts a push-server probe; for each key, it either
 * starts receiving at once or adds the offer to the push notification and stores the key. Both
 * notifications are created lazily on their first item and dropped by clearNotifications, so the
 * next event builds a fresh one. Tapping the transfer notification goes through
 * TransferIntentService, which opens an activity for the most recently added transfer on the main
 * thread.
 */
package com.lanlazo.sdk.transfer.manager;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.lanlazo.net.task.PushKeyQueryTask;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.activity.ActivityActivity;
import com.lanlazo.sdk.transfer.activity.DummyActivity;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.model.TransferState;
import com.lanlazo.sdk.transfer.database.ReceivedKeysTable;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.files.UriFileUtils;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.lanlazo.sdk.transfer.notification.NotificationResources;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkNotificationManager extends LifecycleManager {

    /**
     * Each constant is handed to the base notification constructor by one notification class, the
     * push one and the transfer one respectively.
     */
    private static final int PUSH_NOTIFICATION_ID = 0x5d1;
    private static final int TRANSFER_NOTIFICATION_ID = 0x5d2;

    /**
     * Both fields stay null until their first item arrives and are reset to null by
     * clearNotifications.
     */
    private PushNotification pushNotification;
    private TransferNotification transferNotification;

    public SdkNotificationManager() {
        super(true);
    }

    /**
     * Registered in onAttached and removed in onRelease; only additions are acted on, each
     * creating the transfer notification if needed and adding the task to it.
     */
    private SdkTransferManager.TransferListener transferListener = new SdkTransferManager.TransferListener() {
        @Override
        public void onTransferAdded(FileTransferTask task) {
            if (transferNotification == null) {
                transferNotification = new TransferNotification();
            }
            transferNotification.addTransfer(task);
        }

        @Override
        public void onTransferUpdated(FileTransferTask task) {

        }
    };

    /**
     * Called from the device lookup in ReceiveHandler when an offer is not accepted automatically;
     * addItem appends the offer and redraws the notification.
     */
    private void addPushItem(PushKeyQueryTask.PushKeyInfo item) {
        if (pushNotification == null) {
            pushNotification = new PushNotification();
        }
        pushNotification.addItem(item);
    }

    /**
     * Starts a fresh ReceiveHandler probe on each call; the decision for each key is made in its
     * shouldProceed.
     */
    private void showReceiveNotification() {
        new ReceiveHandler(context).start(context, null);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Paired with removeListener in onRelease; both use the same listener instance, so removal
        // matches the registration.
        TransferManager.getInstance().getTransferManager().addListener(transferListener);

    }

    /**
     * Only the presence of the "action" key matters, its value is never read; bundle must be
     * non-null.
     */
    public void handleIntent(Bundle bundle) {
        if(bundle.containsKey("action")) {
            showReceiveNotification();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        TransferManager.getInstance().getTransferManager().removeListener(transferListener);
    }

    /**
     * Each notification is cancelled and its field nulled, so later pushes or transfers recreate
     * it with an empty list.
     */
    public void clearNotifications() {
        if (pushNotification != null) {
            pushNotification.clear();
            pushNotification = null;
        }
        if (transferNotification != null) {
            transferNotification.clear();
            transferNotification = null;
        }
    }

    /**
     * Shared icon setup: the large icon is the configured thumbnail, or the default icon resource
     * decoded to a bitmap when none is set.
     */
    private class SdkBaseNotification extends com.lanlazo.sdk.transfer.notification.BaseNotification {
        public SdkBaseNotification(Context context, int initialIconId) {
            super(context, initialIconId);
            TransferSdk.TransferOptions options = TransferManager.getInstance().getSettings();
            // The small icon comes from the options when set, otherwise the default resource.
            getBuilder().setSmallIcon(options.getSmallIcon() != null ? options.getSmallIcon() : NotificationResources.getSmallIcon());
            if (options.getThumbnail() != null) {
                getBuilder().setLargeIcon(options.getThumbnail());
            } else {
                getBuilder().setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NotificationResources.getDefaultIcon()));
            }
        }
    }

    /**
     * Collects push offers that were not accepted automatically and shows them in one notification
     * whose layout depends on how many are pending.
     */
    private class PushNotification extends SdkNotificationManager.SdkBaseNotification {
        private List<PushKeyQueryTask.PushKeyInfo> pendingItems;

        public PushNotification() {
            super(SdkNotificationManager.this.context, PUSH_NOTIFICATION_ID);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from outside an
            // activity context; FLAG_UPDATE_CURRENT with request code 0 makes a re-created
            // notification update the same pending intent.
            Intent intent = new Intent(context, ActivityActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            getBuilder().setContentIntent(pendingIntent);
        }

        /**
         * Rebuilds the whole notification from pendingItems on each call and does nothing while
         * the list is null or empty.
         */
        private void updateNotification() {
            if (pendingItems == null || pendingItems.isEmpty()) {
                return;
            }
            String title = context.getString(R.string.notification_title_transfer);

            getBuilder().setContentTitle(title).setWhen(System.currentTimeMillis());
            // With several offers, for example 3, the text is "3 " followed by the sdk_new_shared
            // string, with one inbox line per offer in arrival order and a badge number of 3. A
            // single offer uses the notification_received_key format with the name, formatted size
            // and file count.
            if (pendingItems.size() > 1) {
                String shortMessage = String.format("%d %s", pendingItems.size(), context.getString(R.string.sdk_new_shared));
                getBuilder().setContentText(shortMessage);

                NotificationCompat.InboxStyle contentStyle = new NotificationCompat.InboxStyle();
                contentStyle.setBigContentTitle(shortMessage);
                final String filesStr = context.getString(R.string.sdk_files);
                for (PushKeyQueryTask.PushKeyInfo info : pendingItems) {
                    contentStyle.addLine(String.format("%1$s %2$s/%3$d %4$s", info.getProfileName(), UriFileUtils.formatSize(info.getFileSize()), info.getFileNumber(), filesStr));
                }
                getBuilder().setStyle(contentStyle).setNumber(pendingItems.size());
            } else {
                PushKeyQueryTask.PushKeyInfo info = pendingItems.get(0);
                String content = String.format(context.getString(R.string.notification_received_key), info.getProfileName(), UriFileUtils.formatSize(info.getFileSize()), info.getFileNumber());
                NotificationCompat.BigTextStyle contentStyle = new NotificationCompat.BigTextStyle();
                contentStyle.bigText(content);
                getBuilder().setStyle(contentStyle);
            }
            show();
        }

        /**
         * Items are only appended, never removed one by one; the list empties only through clear.
         */
        public void addItem(PushKeyQueryTask.PushKeyInfo item) {
            if (pendingItems == null) {
                pendingItems = new LinkedList<>();
            }
            pendingItems.add(item);
            updateNotification();
        }

        public void clear() {
            pendingItems = null;
            cancel();
        }
    }

    /**
     * Summarises completed transfers; the list keeps the newest transfer first, and only completed
     * items appear in the notification.
     */
    private class TransferNotification extends SdkNotificationManager.SdkBaseNotification {
        private List<TransferItem> transfers;

        /**
         * Tracks one task: progress callbacks keep percent and the completed flag current, and
         * completion freezes the file count and size.
         */
        private class TransferItem {
            private FileTransferTask transfer;
            private boolean completed = false;
            private int fileCount = 0;
            private long timestamp = 0;
            private int percent = 0;

            public TransferItem(FileTransferTask transfer) {
                transfer.addListener(new AbstractTask.TaskListener() {
                    @Override
                    public void onTaskEnded(AbstractTask task) {
                        super.onTaskEnded(task);
                        updateTime();
                    }
                });
                transfer.addProgressListener(new FileTransferTask.TransferProgressListener() {
                    @Override
                    public void onProgressChanged(FileTransferTask task, int progress, int scale, int index, TransferTask.TransferFile transferFile) {
                        super.onProgressChanged(task, progress, scale, index, transferFile);
                        // Once completed, updateState is skipped, so the captured count and size
                        // stay fixed while percent keeps updating.
                        if (!isCompleted()) {
                            updateState();
                        }
                        // Integer percent, for example 2500 on a scale of 10000 gives 25; a zero scale
                        // would throw ArithmeticException.
                        percent = progress*100/scale;
                        updateSummary();
                    }
                });
                this.transfer = transfer;
            }

            /**
             * When isRunning is true, the title is a label picked for detailed states 257, 258 and
             * 259: 257 splits on transfer mode and direction, 258 on isSuccessful, and any other
             * state gives an empty string. Otherwise the title is the last percent, e.g. 25 gives
             * "25%".
             */
            public String getTitle()
            {
                if (isRunning())
                {
                    Integer resId = null;
                    switch (transfer.getDetailedState())
                    {
                        case 257:
                        {
                            TransferState mode = transfer.getTransferMode();
                            resId = (mode == TransferState.UPLOAD_TO_SERVER ? R.string.link_shared : (mode.isReceiving() ? R.string.received : R.string.sent));
                            break;
                        }
                        case 258:
                        {
                            resId = (transfer.isSuccessful() ? R.string.other_party_canceled : R.string.canceled);
                            break;
                        }
                        case 259:
                        {
                            resId = R.string.failed;
                            break;
                        }
                    }
                    return resId != null ? context.getString(resId) : "";
                }
                else
                {
                    return String.format("%d%%", percent);
                }
            }

            public boolean isCompleted() {
                return completed;
            }

            /**
             * Reports the task's isFinished value, which getTitle uses to choose the state label
             * over the percentage.
             */
            public boolean isRunning() {
                return transfer.isFinished();
            }

            public int getFileCount() {
                return fileCount;
            }

            /**
             * timestamp holds the getSizeToTransfer value captured in updateState, so this formats
             * 0 until the item completes.
             */
            public String getSizeText() {
                return UriFileUtils.formatSize(timestamp);
            }

            /**
             * Completion is one-way, because the early return keeps completed true once set. With
             * a progress scale of 10000, a task reporting 10000 or more becomes completed; its
             * count and size are then captured and updateTime refreshes the notification.
             */
            public void updateState() {
                if (isCompleted()) {
                    return;
                }
                completed = transfer.getProgressPercent() >= FileTransferTask.getProgressScale();
                if (isCompleted()) {
                    fileCount = transfer.getFileCount();
                    timestamp = transfer.getSizeToTransfer();
                    updateTime();
                }
            }
        }

        public TransferNotification() {
            super(SdkNotificationManager.this.context, TRANSFER_NOTIFICATION_ID);
            String title = context.getString(R.string.notification_title_transfer);
            getBuilder().setContentTitle(title);

            // Tapping routes to TransferIntentService rather than an activity, so the screen to
            // open is chosen from the latest transfer at tap time.
            Intent intent = new Intent(context, TransferIntentService.class);
            intent.setAction("SdkNotificationManager.ACTION_NOTIFICATION_CONTENT");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            getBuilder().setContentIntent(pendingIntent);
        }

        /**
         * Rebuilds from completed items only; with none, nothing is shown. Items run newest first,
         * so the content text comes from the newest completed one, e.g. title, size text, "/3" and
         * the files string for a three-file transfer. The badge number is the count of completed
         * items.
         */
        private void updateSummary() {
            if (transfers == null || transfers.isEmpty()) {
                return;
            }

            String part2 = context.getString(R.string.sdk_files);
            NotificationCompat.InboxStyle contentStyle = null;
            int count = 0;
            for (TransferItem item : transfers) {
                if (item.isCompleted()) {
                    String content = String.format("%1$s %2$s/%3$d %4$s", item.getTitle(), item.getSizeText(), item.getFileCount(), part2);
                    // count is incremented on every completed item, and contentStyle is always set
                    // on the first, so the later addLine calls are never on null.
                    if (count++ == 0) {
                        getBuilder().setContentText(content);
                        contentStyle = new NotificationCompat.InboxStyle();
                        contentStyle.setBigContentTitle(context.getString(R.string.notification_title_transfer));
                    }
                    contentStyle.addLine(content);
                }
            }

            if (count > 0) {
                getBuilder().setStyle(contentStyle);
                getBuilder().setNumber(count);
                show();
            }
        }

        /**
         * Called on task end and on completion, moving the notification time to now before the
         * summary is rebuilt.
         */
        private void updateTime() {
            getBuilder().setWhen(System.currentTimeMillis());
            updateSummary();
        }

        public void addTransfer(FileTransferTask transfer) {
            if (transfers == null) {
                // Copy-on-write: tasks are added on their loop threads while progress and finish
                // callbacks walk the list on others.
                transfers = new CopyOnWriteArrayList<>();
            }
            // Inserting at index 0 keeps the newest transfer first, which both updateSummary and
            // getLatestTransfer rely on.
            transfers.add(0, new TransferItem(transfer));
            updateSummary();
        }

        public void clear() {
            transfers = null;
            cancel();
        }

        /**
         * Returns the most recently added task, or null when none were added or after clear.
         */
        public FileTransferTask getLatestTransfer() {
            if (transfers == null || transfers.isEmpty()) {
                return null;
            } else {
                return transfers.get(0).transfer;
            }
        }
    }

    /**
     * Receives the tap on the transfer notification; onHandleIntent runs on the service's worker
     * thread.
     */
    public static class TransferIntentService extends IntentService {
        public TransferIntentService() {
            super(TransferIntentService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent.getAction().equals("SdkNotificationManager.ACTION_NOTIFICATION_CONTENT")) {
                // The lookup and activity launch are posted to the main looper, so the
                // notification manager's fields are read on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TransferManager manager = TransferManager.getInstance();
                    if (manager == null) {
                        return;
                    }
                    SdkNotificationManager notifications = manager.getNotificationManager();
                    FileTransferTask transfer = null;
                    if (notifications.transferNotification != null) {
                        transfer = notifications.transferNotification.getLatestTransfer();
                    }
                    if (transfer != null) {
                        Intent startIntent = null;
                        // The transfer's SDK_UI_MODE property selects ActivityActivity when it
                        // equals UI_MODE_ACTIVITY; a missing or different value falls back to
                        // DummyActivity.
                        if (transfer.hasProperty("SDK_UI_MODE") && transfer.getProperty("SDK_UI_MODE").equals(SdkTransferManager.UiMode.UI_MODE_ACTIVITY)) {
                            startIntent = new Intent(notifications.context, ActivityActivity.class);
                        } else {
                            startIntent = new Intent(notifications.context, DummyActivity.class);
                        }
                        // NEW_TASK is needed because the activity is started from a service
                        // context.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (startIntent != null) {
                            startActivity(startIntent);
                        }
                    }
                }
            });
            }
        }
    }

    /**
     * Probe that decides, for each received push key, whether to receive straight away or to
     * notify the user.
     */
    private class ReceiveHandler extends WakefulPushServerProbe {

        public ReceiveHandler(Context context) {
            super(context, TransferManager.getInstance().getTransferManager().getConfig());
        }

        @Override
        public boolean shouldProceed(final PushKeyQueryTask.PushKeyInfo info, final ReceivedKeysTable.ReceivedKey key) {
            DeviceInfoManager manager = TransferManager.getInstance().getProfileCache();
            manager.requestDevice(info.getDeviceId(), new DeviceInfoManager.DeviceInfoListener()
            {
                @Override
                public void onDeviceMissing(String deviceToken) {
                }

                @Override
                public void onDeviceLoaded(String deviceToken, RecentDeviceTable.Device device)
                {
                    TransferSdk.AcceptMode mode = TransferManager.getInstance().getSettings().getAcceptMode();
                    // Accept mode ON receives every offer, and ASK receives automatically only
                    // from trusted devices. Any other case is queued in the push notification,
                    // stored in the received keys table and announced by broadcast.
                    if ((device.isTrusted() && mode == TransferSdk.AcceptMode.ASK) || mode == TransferSdk.AcceptMode.ON)
                    {
                        TransferManager.getInstance().getTransferManager().receive(info.getKey(), null, SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
                    }
                    else
                    {
                        addPushItem(info);

                        ReceivedKeysTable keysTable = TransferManager.getInstance().getDatabaseManager().getReceivedKeysTable();
                        keysTable.insert(key);
                        ReceivedKeysTable.sendInsertBroadcast(SdkNotificationManager.this.context, key);
                    }
                }
            });
            return false;
        }
    }
}
