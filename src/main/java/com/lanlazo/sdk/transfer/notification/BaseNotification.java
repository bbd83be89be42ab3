/*
 * Holds a NotificationCompat builder preset with shared icons, color, auto-cancel and alert-once,
 * and posts or removes it through NotificationManager under a fixed id. Subclasses or callers
 * adjust the builder before show; showing again with the same id replaces the previous
 * notification.
 */
package com.lanlazo.sdk.transfer.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public abstract class BaseNotification {

    protected NotificationCompat.Builder builder;
    protected NotificationManager manager;
    protected int notificationId;

    public BaseNotification(Context context, int notificationId) {
        builder = new NotificationCompat.Builder(context);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationId = notificationId;

        // The group key is the id as text, e.g. id 7 gives group "7", so each notification id
        // forms its own group.
        builder
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NotificationResources.getDefaultIcon()))
                .setSmallIcon(NotificationResources.getSmallIcon())
                .setColor(NotificationResources.getNotificationColor(context))
                .setGroup(String.valueOf(notificationId));
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public void show() {
        manager.notify(notificationId, builder.build());
    }

    public void cancel() {
        manager.cancel(notificationId);
    }
}
