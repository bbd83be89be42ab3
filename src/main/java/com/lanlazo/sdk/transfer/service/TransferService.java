/*
 * Runs file-transfer tasks handed over through the binder and keeps one progress notification for
 * all of them. addTransfer registers each task in the running list, hooks its progress and end
 * listeners, posts a first notification and starts the task on the given executor. Progress
 * callbacks rebuild the notification through showProgress, which enters the foreground on its
 * first call and updates the notification afterwards. removeTransfer drops a task and leaves the
 * foreground once the list is empty. The binder setters change the title, icons and tap intent
 * used by the next notification built.
 */
package com.lanlazo.sdk.transfer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lanlazo.net.task.TransferTask;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.files.UriFileUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Bound service that runs the SDK's file transfers. While any transfer runs it stays in the
 * foreground with a notification showing the bytes moved so far; when the last one ends, it
 * leaves the foreground and removes that notification.
 */
public class TransferService extends Service {
    /**
     * One id for every task, so the tasks share a single notification and it shows whichever task
     * reported progress last.
     */
    private static final int NOTIFICATION_ID = 0x5d0;

    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Copy-on-write so that onDestroy can iterate while task callbacks remove entries; each
     * iteration walks a snapshot and cannot throw ConcurrentModificationException.
     */
    private final List<FileTransferTask> running = new CopyOnWriteArrayList<>();
    private String title;
    private int smallIcon = android.R.drawable.stat_sys_download;
    private Bitmap largeIcon;
    private PendingIntent contentIntent;
    /**
     * True between startForeground and stopForeground; it decides whether showProgress starts the
     * foreground or just updates the posted notification.
     */
    private boolean foreground;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts the task on the executor and follows its progress in the notification. */
    private void addTransfer(final FileTransferTask task, ExecutorService executor) {
        running.add(task);
        task.addProgressListener(new FileTransferTask.TransferProgressListener() {
            @Override
            public void onProgressChanged(FileTransferTask t, int percent, int scale, int index, TransferTask.TransferFile file) {
                showProgress(t, percent, scale);
            }
        });
        task.addListener(new AbstractTask.TaskListener() {
            // Called when the task loop has finished.
            @Override
            public void onTaskEnded(AbstractTask t) {
                removeTransfer(task);
            }
        });
        // Posts the notification at zero before the task starts, so the service is already in the
        // foreground while the task runs.
        showProgress(task, 0, FileTransferTask.getProgressScale());
        try {
            task.start(this, executor);
        } catch (AbstractTask.ReuseException | AbstractTask.TaskBusyException e) {
            // A task that failed to start is removed here so the running list and the foreground
            // state do not keep it.
            removeTransfer(task);
        }
    }

    private synchronized void showProgress(FileTransferTask task, int progress, int scale) {
        // Progress reported after a task was removed is ignored, so a late callback cannot repost
        // the notification or re-enter the foreground.
        if (!running.contains(task)) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(UriFileUtils.formatSize(task.getSizeTransferred()) + " / " + UriFileUtils.formatSize(task.getSizeToTransfer()))
                .setProgress(scale, progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (!foreground) {
            startForeground(NOTIFICATION_ID, builder.build());
            foreground = true;
        } else {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        }
    }

    private synchronized void removeTransfer(FileTransferTask task) {
        running.remove(task);
        if (running.isEmpty() && foreground) {
            // Passing true also removes the notification, since it was posted under the foreground
            // id.
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public void onDestroy() {
        for (FileTransferTask task : running) {
            task.cancel();
        }
        running.clear();
        super.onDestroy();
    }

    /** What the SDK's transfer manager gets when it binds. */
    public class ServiceBinder extends Binder {
        public void setTitle(String value) {
            title = value;
        }

        public void setSmallIcon(int icon) {
            smallIcon = icon;
        }

        public void setLargeIcon(Bitmap icon) {
            largeIcon = icon;
        }

        public void setContentIntent(PendingIntent intent) {
            contentIntent = intent;
        }

        public void addTransfer(FileTransferTask task, ExecutorService executor) {
            TransferService.this.addTransfer(task, executor);
        }
    }
}
