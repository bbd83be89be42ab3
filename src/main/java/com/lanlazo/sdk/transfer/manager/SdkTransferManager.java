/*
 * Runs file transfers for the SDK and keeps the in-memory list of their tasks. Each transfer entry
 * point builds a request, and startTransfer attaches the shared TransferConfig options, the
 * list-maintaining listener and, when a timeout is set, an idle monitor. It then gives the task to
 * the bound TransferService, or queues it until the service connects. When a task completes,
 * history is recorded and received media is scanned. Registered TransferListeners are told when a
 * transfer is added or updated. A notification click goes through NotificationIntentService, which
 * opens an activity for the newest transfer; onRelease tears down callbacks, the service binding
 * and the cache directory.
 */
package com.lanlazo.sdk.transfer.manager;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.NetworkConfig;
import com.lanlazo.net.task.PushListenerTask;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanlazo.net.task.BaseTask;
import com.lanlazo.net.task.ReceiveTask;
import com.lanlazo.net.task.SendTask;
import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.activity.ActivityActivity;
import com.lanlazo.sdk.transfer.activity.DummyActivity;
import com.lanlazo.sdk.transfer.activity.ReceiveActivity;
import com.lanlazo.sdk.transfer.activity.SendActivity;
import com.lanlazo.sdk.transfer.command.DefaultRequest;
import com.lanlazo.sdk.transfer.command.KeyRequest;
import com.lanlazo.sdk.transfer.command.MessageRequest;
import com.lanlazo.sdk.transfer.command.ProfileRequest;
import com.lanlazo.sdk.transfer.command.ShareRequest;
import com.lanlazo.sdk.transfer.command.TransferRequest;
import com.lanlazo.sdk.transfer.command.TypedRequest;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.files.UriFileUtils;
import com.lanlazo.sdk.transfer.media.MediaScanner;
import com.lanlazo.sdk.transfer.model.TransferState;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.lanlazo.sdk.transfer.notification.NotificationResources;
import com.lanlazo.sdk.transfer.service.TransferService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Passes true to the LifecycleManager constructor; onAttached must run before any transfer starts,
 * because it fills historyManager and executor.
 */
public class SdkTransferManager extends LifecycleManager {
    /**
     * Newest transfers sit at index 0, because the task listener inserts at the front; the
     * notification service relies on this to pick the most recent task.
     */
    private List<FileTransferTask> transfers = new LinkedList<FileTransferTask>();
    /**
     * Used as the device name whenever the settings supply no key.
     */
    private static String defaultDeviceName = "Send Anywhere SDK";
    private DatabaseManager historyManager;
    /**
     * Starts empty, so only uploads to the server are handed to the history manager until an
     * option is added.
     */
    private EnumSet<HistoryOption> historyOptions = EnumSet.noneOf(HistoryOption.class);
    private ExecutorService executor;
    /**
     * Non-null only while the service is bound; null means new tasks must wait in
     * pendingTransfers.
     */
    private TransferService.ServiceBinder service;
    private ServiceConnection serviceConnection;
    /**
     * Created on demand when a task starts before the service is bound; it is drained and set back
     * to null in onServiceConnected.
     */
    private List<FileTransferTask> pendingTransfers;
    /**
     * Set by startKeepAlive and cleared by stopKeepAlive; onRelease checks it to decide whether a
     * stop request is needed.
     */
    private boolean isRunning;
    private TransferConfig config = new TransferConfig();
    /**
     * A copy-on-write list, so a listener can add or remove listeners while a notification loop is
     * iterating without a ConcurrentModificationException.
     */
    private List<TransferListener> listeners = new CopyOnWriteArrayList<TransferListener>();
	/**
	 * Bound to the main looper, so the refresh and idle-check runnables posted here always run on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

    public SdkTransferManager() {
        super(true);
    }

    /**
     * Returns null when the index is at or past the end. For example, with 3 transfers, location 3
     * gives null and location 2 gives the oldest one.
     */
    public FileTransferTask getTransfer(int location) {
        if(transfers == null || transfers.size() <= location) {
            return null;
        }
        return transfers.get(location);
    }

    /**
     * onTransferAdded fires once when a task is put at the head of the list; onTransferUpdated
     * fires each time a managed task ends.
     */
    public static interface TransferListener {
        public void onTransferUpdated(FileTransferTask transfer);
        public void onTransferAdded(FileTransferTask transfer);
    }

    /**
     * Reposts itself before sending a keep-alive, so keep-alives repeat every 600000 ms (10
     * minutes) until onRelease or stopKeepAlive removes it from the handler.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 600000);
            startKeepAlive(executor);
        }
    };

    public enum UiMode {
        UI_MODE_ACTIVITY, UI_MODE_DIALOG
    }

    /**
     * Fails with IllegalStateException if the TransferManager singleton does not exist yet,
     * because the history database and command executor are taken from it.
     */
    @Override
    protected void onAttached() {
        super.onAttached();

        if(TransferManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        historyManager = TransferManager.getInstance().getDatabaseManager();
        executor = ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.CommandManager);
    }

    /**
     * Matches by identity and acts only on a task that is still running; a finished or unknown
     * task is left in the list untouched.
     */
    public void cancelTransfer(FileTransferTask transfer) {
        for (FileTransferTask task : transfers) {
            if (task.isRunning()) {
                if (task == transfer) {

                    task.cancel();
                    // Blocks the calling thread until the cancelled task has completed, and only
                    // then removes it from the list. The loop stops right after the removal, so
                    // the iterator is never advanced past a changed list.
                    task.waitForCompletion();
                    transfers.remove(transfer);
                    break;
                }
            }
        }
    }

    /**
     * RECORD_TRANSFER_HISTORY takes priority over RECORD_DEVICE_HISTORY in recordHistory when both
     * are set.
     */
    public void addHistoryOption(HistoryOption option) {
        historyOptions.add(option);
    }

    public static enum HistoryOption {       RECORD_TRANSFER_HISTORY,
                                RECORD_DEVICE_HISTORY
    }

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Counts every transfer still in the list, whether finished or not, until clearCompleted or
     * recordHistory removes it.
     */
    public int getTransferCount() {
        List<FileTransferTask> tasks = transfers;
        return transfers.size();
    }

    // Cancels a transfer when no progress has been reported within the configured timeout.
    private class TransferIdleMonitor extends AbstractTask.TaskListener {

        /**
         * The task being watched, captured in onFinished; checkTask cancels it when the progress
         * callbacks go quiet.
         */
        private FileTransferTask currentTransfer;
        /**
         * timeoutMillis is read from the settings once per task; checkIntervalMillis is how often
         * checkTask wakes up to compare the idle time with it.
         */
        private long timeoutMillis, checkIntervalMillis;
        /**
         * Wall-clock time of the last progress callback; it stays 0 until the first one, so
         * checkTask cannot fire before any activity has been seen.
         */
        private long lastActivityTime;

        @Override
        public void onTaskEnded(AbstractTask task) {
            // Removes any pending idle check for this monitor when the task ends.
            super.onTaskEnded(task);
            handler.removeCallbacks(checkTask);
        }

        /**
         * Hooks the progress listener into the task and derives the polling interval, so these
         * callbacks can feed lastActivityTime later.
         */
        @Override
        public void onTaskCreated(AbstractTask task, ApiTask currentTask) {
            super.onTaskCreated(task, currentTask);
            currentTransfer = (FileTransferTask)task;
            currentTransfer.addProgressListener(progressListener);

            timeoutMillis = TransferManager.getInstance().getSettings().getTimeout();
            // Half the timeout, clamped to the range 1000 to 5000 ms. A 30000 ms timeout gives
            // 5000, a 6000 ms timeout gives 3000, and a 1500 ms timeout gives 1000.
            checkIntervalMillis = Math.min(Math.max(timeoutMillis / 2, 1000), 5000);
            started = false;
        }

        /**
         * Polls on the main handler. After it cancels the transfer it stops rescheduling itself;
         * otherwise it posts itself again every checkIntervalMillis.
         */
        private Runnable checkTask = new Runnable()
        {
            @Override
            public void run()
            {
                boolean expired = false;
                // For example, with a timeout of 10000 ms and the last progress 12000 ms ago, the
                // transfer is cancelled unless it has already finished.
                if (timeoutMillis > 0 && lastActivityTime > 0 && System.currentTimeMillis() - lastActivityTime > timeoutMillis
                        && currentTransfer != null && !currentTransfer.isFinished())
                {
                    currentTransfer.cancel();
                    expired = true;
                }

                if (!expired && checkIntervalMillis > 0)
                {
                    handler.postDelayed(this, checkIntervalMillis);
                }
            }
        };

        /**
         * Makes sure checkTask is posted only once, even if onTransferStarted is reported more
         * than once; onFinished resets it for each task.
         */
        boolean started = false;

        /**
         * Every callback refreshes lastActivityTime; only the first transfer start also begins the
         * periodic check.
         */
        private FileTransferTask.TransferProgressListener progressListener = new FileTransferTask.TransferProgressListener() {

            @Override
            public void onFileStarted(FileTransferTask task, int totalFileCount, int currentFileIndex, TransferTask.TransferFile file)
            {
                super.onFileStarted(task, totalFileCount, currentFileIndex, file);
                lastActivityTime = System.currentTimeMillis();
            }

            @Override
            public void onTransferStarted(FileTransferTask task)
            {
                super.onTransferStarted(task);

                lastActivityTime = System.currentTimeMillis();
                if (!started)
                {
                    started = true;

                    if (timeoutMillis > 0)
                    {
                        handler.postDelayed(checkTask, checkIntervalMillis);
                    }
                }
            }

            @Override
            public void onFileFinished(FileTransferTask task, int totalFileCount, int currentFileIndex, TransferTask.TransferFile file)
            {
                super.onFileFinished(task, totalFileCount, currentFileIndex, file);
                lastActivityTime = System.currentTimeMillis();
            }

            @Override
            public void onProgressChanged(FileTransferTask task, int percent, int scale, int index, TransferTask.TransferFile file)
            {
                super.onProgressChanged(task, percent, scale, index, file);
                lastActivityTime = System.currentTimeMillis();
            }

            @Override
            public void onTransferCompleted(FileTransferTask task)
            {
                super.onTransferCompleted(task);
                lastActivityTime = System.currentTimeMillis();
            }
        };
    }

    /**
     * Shared by all managed transfers; it keeps the transfers list current and forwards events to
     * the registered TransferListeners.
     */
    private AbstractTask.TaskListener transferListener = new AbstractTask.TaskListener() {
        @Override
        public void onTaskEnded(AbstractTask task) {
            super.onTaskEnded(task);
            FileTransferTask t = (FileTransferTask) task;
            // Only a finished task in detailed state 257 has its history recorded, and only
            // received files are scanned; listeners are notified in every case.
            if(task.isFinished() && task.getDetailedState() == 257) {
                recordHistory(t);
                if(t.getTransferMode().isReceiving()) {
                    scanMediaFiles(t);
                }
            }
            for(TransferListener listener : listeners) {
                listener.onTransferUpdated(t);
            }
        }

        @Override
        public void onTaskCreated(AbstractTask task, ApiTask currentTask) {
            super.onTaskCreated(task, currentTask);
            FileTransferTask t = (FileTransferTask) task;
            // Inserts at the head so that index 0 always holds the most recently added transfer.
            transfers.add(0, t);
            for(TransferListener listener : listeners) {
                listener.onTransferAdded(t);
            }
        }
    };

    /**
     * A single instance serves as the options for both send and receive tasks. Values are read
     * from the current TransferManager settings on every call, so changes to the settings apply to
     * tasks that ask later.
     */
    private class TransferConfig implements ReceiveTask.ReceiveOptions, SendTask.SendOptions, PushListenerTask.PushServerUrlProvider {

        @Override
        public boolean isCheckConflicts() {
            // Returns false when no TransferManager exists, so the conflict handling falls back to
            // the non-rename behaviour.
            return TransferManager.getInstance() != null && TransferManager.getInstance().getSettings().getConflictPolicy() == TransferSdk.ConflictPolicy.RENAME;
        }

        @Override
        public boolean isResumeEnabled() {
            return true;
        }

        public String getComment() {
            if (TransferManager.getInstance() == null) {
                return null;
            }
            return TransferManager.getInstance().getSettings().getComment();
        }

        public String getPassword() {
            return null;
        }

        public String getDeviceName() {
            String deviceName = null;

            if (TransferManager.getInstance() != null && TransferManager.getInstance().getSettings() != null) {
                deviceName = TransferManager.getInstance().getSettings().getDeviceName();
            }

            // Falls back to defaultDeviceName when there is no manager, no settings, or no device
            // name set.
            if (deviceName == null) {
                deviceName = defaultDeviceName;
            }

            return deviceName;
        }

        public String getDeviceId() {
            return null;
        }

        public boolean isNotificationEnabled() {
            return true;
        }

        public int getPort() {
            return 0;
        }

        public int getRetryCount() {
            return 0;
        }

        public boolean isUploadOnly() {
            return false;
        }

        /**
         * Uses the directory from the settings when there is one, and the public Downloads
         * directory otherwise.
         */
        @Override
        public Uri getSaveUri() {
            Uri receiveDir = null;

            if (TransferManager.getInstance() != null && TransferManager.getInstance().getSettings() != null) {
                File file = TransferManager.getInstance().getSettings().getFile();
                if (file != null) {
                    receiveDir = Uri.fromFile(file);
                }
            }

            if (receiveDir == null) {
                receiveDir = getDefaultReceiveDirectory();
            }
            return receiveDir;
        }

        private Uri getDefaultReceiveDirectory() {
            return Uri.fromFile(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS));
        }

        public boolean isDirectoryCreationEnabled() {
            return true;
        }

        public String getProfileName() {
            return null;
        }

        public String getProfileImage() {
            return null;
        }

        public String getTargetDeviceId() {
            return null;
        }

        @Override
        public String getUrl() {
            return NetworkConfig.getPushUrl(context);
        }

        @Override
        public boolean isSkipComplete() {
            return true;
        }

        @Override
        public boolean isUseServerTime() {
            return true;
        }

        @Override
        public int getTimeout() {
            return 86400;
        }

        @Override
        public int getSecure() {
            return 0;
        }

        @Override
        public String getRegion() {
            return null;
        }

        @Override
        public String getLauncherPackageName() {
            return null;
        }

        @Override
        public String getLauncherLinkUrl() {
            return null;
        }

        @Override
        public boolean isWatch() {
            return false;
        }
    };

    /**
     * Each binding gets a new connection object; startTransfer stores it in serviceConnection so
     * that a second bind is not started while one is in progress.
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                // Sets up the notification title, the icons (from the settings or the defaults)
                // and the click intent before any transfer is handed to the service.
                service = (TransferService.ServiceBinder) binder;

                service.setTitle(context.getString(R.string.notification_title_service));

                TransferSdk.TransferOptions option = TransferManager.getInstance().getSettings();

                if (option.getSmallIcon() != null) {
                    service.setSmallIcon(option.getSmallIcon());
                } else {
                    service.setSmallIcon(NotificationResources.getSmallIcon());
                }

                if (option.getThumbnail() != null) {
                    service.setLargeIcon(option.getThumbnail());
                } else {
                    service.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            NotificationResources.getDefaultIcon()));
                }

                // A notification tap is routed to NotificationIntentService with
                // START_ACTIVITY_ACTION; FLAG_UPDATE_CURRENT refreshes any existing pending intent
                // with request code 0.
                Intent intent = new Intent(context, NotificationIntentService.class);
                intent.setAction(START_ACTIVITY_ACTION);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                service.setContentIntent(pendingIntent);

                // Hands every task queued while the service was unbound to the Command executor,
                // in queue order, and then drops the queue.
                if (pendingTransfers != null) {
                    for (FileTransferTask task : pendingTransfers) {
                        service.addTransfer(task, ExecutorManager.getInstance().getExecutor(
                                ExecutorManager.ExecutorCategory.Command));
                    }
                    pendingTransfers = null;
                }
            }

            // Clears both references, so the next startTransfer binds to the service again.
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                service = null;
                serviceConnection = null;
            }
        };
    }

    /**
     * Call order matters: options and listeners are attached before the task is passed to the
     * service, so no early callback is missed.
     */
    private void startTransfer(FileTransferTask task, UiMode mode) {
        // NotificationIntentService reads this property to choose which activity to open.
        task.setProperty("SDK_UI_MODE", mode);
        task.setOptions(config);
        task.addListener(transferListener);

        // The idle monitor is attached only when the timeout is positive; a zero timeout means
        // transfers never time out.
        if (TransferManager.getInstance().getSettings().getTimeout() > 0)
        {
            task.addListener(new TransferIdleMonitor());
        }

        // With no bound service, the task is queued, and it runs once onServiceConnected drains
        // the queue.
        if (service == null) {
            if (pendingTransfers == null) {
                pendingTransfers = new CopyOnWriteArrayList<FileTransferTask>();
            }
            pendingTransfers.add(task);
        }

        // Starts binding only when none is under way. If a bind is already pending, the queued
        // task simply waits for it.
        if (service == null && serviceConnection == null) {
            serviceConnection = createServiceConnection();
            Intent intent = new Intent(context, TransferService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (service != null) {

                service.addTransfer(task, ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.Command));

        }
    }

    /**
     * A null message is ignored; otherwise the text goes out as the key of a KeyRequest on the
     * command executor, and busy or reuse failures are passed to ThrowableExtension.printStackTrace.
     */
    public void sendText(String message) {
        if (message == null) {
            return;
        }
        KeyRequest task = new KeyRequest();
        task.setKey(message);
        task.setOptions(config);
        try {
            task.start(context, executor);
        } catch (AbstractTask.TaskBusyException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (AbstractTask.ReuseException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Whenever the transfer reports a new key, sends that key as a message to the push target
     * given at construction.
     */
    private class PushCallback extends FileTransferTask.TransferMessageListener {

        private String pushKey;

        public PushCallback(String pushKey) {
            this.pushKey = pushKey;
        }

        @Override
        public void onKeyChanged(FileTransferTask task, String key) {
            SdkTransferManager.this.sendPush(pushKey, key);
        }
    }

    /**
     * Failures to start the message task are silently dropped.
     */
    private void sendPush(String pushKey, String requestKey) {
        MessageRequest task = new MessageRequest();
        task.setContent(requestKey, pushKey, context.getResources().getString(R.string.message_push_key), null);
        try {
            task.start(context, executor);
        } catch (AbstractTask.TaskBusyException e) {
        } catch (AbstractTask.ReuseException e) {
        }
    }

    /**
     * key is used both as the request id and as the push target, so the receiving device is
     * messaged the transfer key once it is known.
     */
    public void sendToDevice(String key, List<SendTask.FileInfo> files, AbstractTask.TaskListener listener, UiMode mode) {
        TransferRequest task = new TransferRequest();
        if (listener != null) {
            task.addListener(listener);
        }
        PushCallback callback = new PushCallback(key);
        task.addMessageListener(callback);
        // HYBRID mode is paired with the UPLOAD_TO_DEVICE state for this path.
        task.setFileList(files, TransferTask.TransferMode.HYBRID);
        task.setTransferMode(TransferState.UPLOAD_TO_DEVICE);
        task.setRequestId(key);
        startTransfer(task, mode);

    }

    /**
     * Sends in DIRECT mode with the SEND_DIRECTLY state and no push message.
     */
    public void sendDirect(List<SendTask.FileInfo> files, AbstractTask.TaskListener listener, UiMode mode) {
        TransferRequest task = new TransferRequest();
        if (listener != null) {
            task.addListener(listener);
        }
        task.setFileList(files, TransferTask.TransferMode.DIRECT);
        task.setTransferMode(TransferState.SEND_DIRECTLY);
        startTransfer(task, mode);
    }

    /**
     * Transfers in UPLOAD_TO_SERVER state are always handed to the history manager when they
     * complete, whatever the history options are.
     */
    public void upload(List<SendTask.FileInfo> files, AbstractTask.TaskListener listener, UiMode mode) {
        TransferRequest task = new TransferRequest();
        if (listener != null) {
            task.addListener(listener);
        }
        task.setFileList(files, TransferTask.TransferMode.UPLOAD);
        task.setTransferMode(TransferState.UPLOAD_TO_SERVER);

        startTransfer(task, mode);
    }

    /**
     * id is passed either as a plain path or together with the settings file pattern.
     */
    public void receive(String id, AbstractTask.TaskListener listener, UiMode mode) {
        TypedRequest task = new TypedRequest();
        if (listener != null) {
            task.addListener(listener);
        }

        // When the settings define a file pattern, the id is matched against it; with no pattern
        // the id is used as a path.
        Pattern p = TransferManager.getInstance().getSettings().getFilePattern();
        if (p == null) {
            task.setPath(id);
        } else {
            task.setPattern(id, p);
        }
        task.setTransferMode(TransferState.RECEIVE);
        startTransfer(task, mode);
    }

    /**
     * Removes every finished transfer while keeping running ones, and keeps their order.
     */
    public void clearCompleted() {
        if (transfers == null) {
            return;
        }

        // Collects matches first and removes them afterwards, because removing from a LinkedList
        // during a for-each loop would throw ConcurrentModificationException.
        List<FileTransferTask> temp = new LinkedList<FileTransferTask>();
        for (FileTransferTask task : transfers) {
            if (task.isFinished()) {
                temp.add(task);
            }
        }

        for (FileTransferTask t : temp) {
            transfers.remove(t);
        }
    }

    /**
     * Exposes the shared options object that every task started here uses.
     */
    public ApiTask.ApiListener getConfig() {
        return config;
    }

    /**
     * Formats to "TransferManager.ACTION_START_ACTIVITY"; the notification intent and the
     * activities it starts share this action string.
     */
    public static final String START_ACTIVITY_ACTION =
            String.format("%s.ACTION_START_ACTIVITY", TransferManager.class.getSimpleName());

    /**
     * Undoes the attachment in order: pending callbacks, keep-alive, service binding, then the
     * temporary copies made for content URIs.
     */
    @Override
    protected void onRelease() {
        super.onRelease();

        // Removing all callbacks and messages also stops refreshTask and any idle-check polling.
        handler.removeCallbacksAndMessages(null);

        // The stop request is sent only when a keep-alive was started, and it is passed a null
        // executor.
        if (isRunning) {
            stopKeepAlive((ExecutorService)null);
        }

        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }

        // Deletes the cache folder that TransferFile fills with copied content; deletion errors
        // are ignored.
        File cacheDir = getCacheFile(context);
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            try {
                UriFileUtils.deleteRecursively(cacheDir);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks keep-alive as running before executing the profile request; failures to execute are
     * dropped, but isRunning stays true.
     */
    private void startKeepAlive(ExecutorService executor) {
        ProfileRequest task = new ProfileRequest();
        isRunning = true;
        task.setOptions(config);
        try {
            task.start(context, executor);
        } catch (AbstractTask.TaskBusyException e) {
        } catch (AbstractTask.ReuseException e) {
        }
    }

    /**
     * Removes the refresh runnable first, so no further keep-alive is posted after the stop
     * request.
     */
    private void stopKeepAlive(ExecutorService executor) {
        handler.removeCallbacks(refreshTask);
        isRunning = false;
        DefaultRequest request = new DefaultRequest();
        request.setOptions(config);
        try {
            request.start(context, executor);
        } catch (AbstractTask.TaskBusyException e) {

        } catch (AbstractTask.ReuseException e) {

        }
    }

    /**
     * Executes a ShareRequest with the shared options on the command executor and passes start
     * failures to ThrowableExtension.printStackTrace.
     */
    private Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            ShareRequest task = new ShareRequest();
            task.setOptions(config);
            try {
                task.start(context, executor);
            } catch (AbstractTask.TaskBusyException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (AbstractTask.ReuseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Runs on a worker thread, and posts to the main looper because reading the manager's transfer
     * list and starting activities happen there.
     */
    public static class NotificationIntentService extends IntentService {

        public NotificationIntentService() {
            super(NotificationIntentService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(final Intent intent) {
            // Only START_ACTIVITY_ACTION intents, as set on the notification's pending intent, are
            // handled.
            if (intent.getAction().equals(START_ACTIVITY_ACTION)) {

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (TransferManager.getInstance() == null) {
                            return;
                        }

                        SdkTransferManager manager = TransferManager.getInstance().getTransferManager();
                        // Index 0 is the most recently added transfer.
                        FileTransferTask transfer = manager.getTransfer(0);
                        if (transfer == null) {
                            return;
                        }

                        Intent i = null;
                        // Activity-mode transfers open the send or receive screen before they
                        // start and the activity list afterwards; any other mode opens
                        // DummyActivity.
                        if (transfer.hasProperty("SDK_UI_MODE")
                                && transfer.getProperty("SDK_UI_MODE").equals(UiMode.UI_MODE_ACTIVITY)) {
                            // A transfer that has not started yet opens SendActivity or
                            // ReceiveActivity, chosen by whether its mode is sending.
                            if (!transfer.isStarted()) {
                                if (transfer.getTransferMode().isSending()) {
                                    i = new Intent(manager.context, SendActivity.class);
                                } else {
                                    i = new Intent(manager.context, ReceiveActivity.class);
                                }
                                i.setAction(START_ACTIVITY_ACTION);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                i = new Intent(manager.context, ActivityActivity.class);
                                i.setAction(START_ACTIVITY_ACTION);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        } else {
                            // Used for dialog mode or when the property is missing;
                            // FLAG_ACTIVITY_NEW_TASK is set because the start comes from a service
                            // context.
                            i = new Intent(manager.context, DummyActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                });

            }
        }
    }

    /**
     * Wraps either a real file or a content URI copied into the cache, so the sender always works
     * with a java.io.File for its size and timestamps.
     */
    public static class TransferFile implements SendTask.FileInfo {
        private Uri uri;
        private File file;
        private String displayName;

        /**
         * Builds a file: URI from the file's own URI.
         */
        public TransferFile(File file) {
            this.file = file;
            this.uri = Uri.parse(file.toURI().toString());
        }

        /**
         * Resolves the URI to a path, or copies its content into the SDK cache folder; the display
         * name is filled in through the StringBuilder, and cancelled can stop the copy.
         */
        public TransferFile(Context context, Uri uri, AtomicBoolean cancelled) {
            File cacheDir = getCacheFile(context);
            StringBuilder display = new StringBuilder();
            Uri copiedUri = UriFileUtils.resolveOrCopy(context, uri, cacheDir, null, display, cancelled);

            // If resolving or copying fails, or the result does not exist, uri and file stay null
            // and isValid returns false.
            if (copiedUri != null) {
                File location = new File(copiedUri.getPath());
                if (location.exists()) {
                    this.file = location;
                    this.uri = copiedUri;

                    String displayText = display.toString();
                    if (displayText != null && !displayText.isEmpty()) {
                        this.displayName = displayText;
                    }
                }
            }
        }


        @Override
        public Uri getUri() {
            return uri;
        }

        /**
         * Prefers the display name reported for the content URI, and otherwise uses the name of
         * the local file, which may be the cache copy.
         */
        @Override
        public String getFileName() {
            if (displayName != null) {
                return displayName;
            }
            return file.getName();
        }

        @Override
        public long getSize() {
            return file.length();
        }

        /**
         * Converts milliseconds to whole seconds; for example, 5500 ms becomes 5.
         */
        @Override
        public long getModified() {
            return file.lastModified() / 1000;
        }

        /**
         * Callers should check this before sending, because the getters use file and would fail on
         * an unresolved URI.
         */
        public boolean isValid() {
            return uri != null && file != null;
        }
    }

    /**
     * A subfolder of the app cache named after TransferSdk's class name, shared by every
     * TransferFile copy and removed in onRelease.
     */
    private static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), TransferSdk.class.getName());
    }

    /**
     * Returns null for a missing file or a path without an extension, and otherwise whatever the
     * extension lookup gives.
     */
    private static String getMimeType(File file) {
        String mimetype = null;
        if (file != null) {
            if (!file.exists()) {
                return null;
            }
            String ext = UriFileUtils.getExtension(file.getPath());
            if (ext != null) {
                mimetype = UriFileUtils.getMimeTypeFromExtension(ext);
            }
        }
        return mimetype;
    }

    /**
     * Does nothing when the ExecutorManager is gone.
     */
    private void recordHistory(final FileTransferTask task) {

        if (ExecutorManager.getInstance() == null) {
            return;
        }

        // Transfer history, and every server upload, removes the task from the in-memory list and
        // passes it to the database manager on the calling thread.
        if (historyOptions.contains(HistoryOption.RECORD_TRANSFER_HISTORY) || task.getTransferMode() == TransferState.UPLOAD_TO_SERVER) {
            transfers.remove(task);
            historyManager.handleTransferEvent(task);
        } else if (historyOptions.contains(HistoryOption.RECORD_DEVICE_HISTORY)) {

            ExecutorService executor = ExecutorManager.getInstance().getExecutor(
                    ExecutorManager.ExecutorCategory.Database);

            // Device history updates the profile cache and the database on the Database executor,
            // so the callback thread does not wait for storage.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the runnable, because the manager may have been
                    // released before the queued work runs.
                    if (TransferManager.getInstance() == null) {
                        return;
                    }

                    TransferManager.getInstance().getProfileCache().
                            updateLastTransfer(task.getDescription(), task.getKey(), task.getDetailedStateMessage(), task.getDeactivatedTime());

                    TransferManager.getInstance().getDatabaseManager().getRecentDeviceTable().updateLastTransfer(task.getDescription(), task.getKey(),
                            task.getDetailedStateMessage(), task.getDeactivatedTime());
                }
            });
        }
    }

    /**
     * Makes received image, audio and video files visible to the media store.
     */
    private void scanMediaFiles(final FileTransferTask task) {
        // Before KitKat the whole external storage is rescanned through a MEDIA_MOUNTED broadcast;
        // a SecurityException is passed to ThrowableExtension.printStackTrace.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Snapshots the file array, so the background scan works on a fixed list of files. A web
            // download reports no list.
            TransferTask.TransferFile[] reported = task.getFiles();
            final TransferTask.TransferFile[] files = reported != null ? reported.clone() : new TransferTask.TransferFile[0];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new LinkedList<String>();
                    for (TransferTask.TransferFile file : files) {
                        String mediaType = getMimeType(UriFileUtils.getFile(file.getUri()));
                        // Only MIME types beginning with image, audio or video are scanned; files
                        // whose type is unknown are skipped.
                        if (mediaType != null && (mediaType.startsWith("image") ||
                                mediaType.startsWith("audio") ||
                                mediaType.startsWith("video"))) {
                            paths.add(UriFileUtils.getFilePath(context, file.getUri()));
                        }
                    }

                    // Calls the scanner only when at least one media file matched.
                    if (!paths.isEmpty()) {
                        MediaScanner.getInstance().scanFiles(context,
                                paths.toArray(new String[0]), null);
                    }
                }
            };
            executor.execute(runnable);
        }
    }
}
