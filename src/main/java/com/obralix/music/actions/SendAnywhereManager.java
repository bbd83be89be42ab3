/*
 * Runs SendAnywhere file transfers for the app: sending one file and receiving files with a key.
 * sendFile shows a waiting dialog, then reacts to the sender's callback events by kind and code:
 * it shows the generated key in a dialog with copy and share actions, or shows toasts when the
 * send finishes or fails. receiveWithKey resets the shared fileUri, posts a processing
 * notification, then starts the receiver. The receiver's callback stores the latest TransferInfo,
 * updates a progress notification, and on finish or error shows toasts and a final notification.
 * Every notification uses id 10 on the "send_anywhere" channel, so each one replaces the one
 * before it.
 */
package com.obralix.music.actions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.settings.LocaleContextWrapper;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.sendanywheresdk.SendAnywhereReceiver;
import com.obralix.music.utils.sendanywheresdk.SendAnywhereSender;
import com.obralix.music.utils.sendanywheresdk.SendAnywhereTransfer;
import com.obralix.music.utils.sendanywheresdk.SendFileItem;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.utility.UtilsLib;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the Context, the system NotificationManager and the state of the latest receive. Each
 * receiveWithKey call resets fileUri, and every receiver callback writes the same transferInfo and
 * fileUri fields.
 */
public class SendAnywhereManager {

    /**
     * Used for dialogs, toasts, resources and notifications; sendFile casts it to BaseActivity, so
     * callers of that method must pass an activity of that type.
     */
    private Context context;
    /**
     * Fetched once in the constructor and shared by every notification helper below.
     */
    private NotificationManager notificationManager;

    // current transfer status of file transfer
    private SendAnywhereTransfer.TransferInfo transferInfo = null;
    /**
     * Holds the first file location reported by the current receive; it is cleared when a receive
     * starts and only set while null.
     */
    private Uri fileUri = null;


    public SendAnywhereManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Shows the waiting dialog first. It is dismissed when the callback delivers a non-null key,
     * when the send finishes (kind 1) or when it reports an error (kind 2). If a key event arrives
     * with null data, the dialog stays up until one of the later events.
     */
    public void sendFile(File file) {
        BaseActivity activity = (BaseActivity) context;
        activity.showWaitingDialog();

        // set file
        List<SendFileItem> fileItems = Arrays.asList(new SendFileItem(file));
        // Wraps the one file in a fixed-size single-element list, the form the sender's
        // constructor takes.
        SendAnywhereSender sender = new SendAnywhereSender(context, fileItems, true);
        // The callback dispatches on kind first and then on code; events of any other kind are
        // ignored.
        sender.setCallback((kind, code, data) -> {
            if (kind == 10) {
                // receiver key
                if (code == 2571) {
                    String receiverKey = (String) data;
                    if (receiverKey != null) {
                        ((BaseActivity)context).dismissWaitingDialog();
                        // The key text follows the localized message after one space. Copy puts
                        // the key on the clipboard, share hands it to MusicUtils.shareText, and
                        // cancel only closes this dialog; none of the buttons stops the sender.
                        new MaterialDialog.Builder(context)
                                .content(context.getResources().getString(R.string.message_sendanywhere_key) +
                                        " " + receiverKey)
                                .positiveText(R.string.button_copy_key)
                                .negativeText(R.string.button_share_key)
                                .neutralText(R.string.cancel)
                                .onPositive((dialog, which) -> UtilsLib.copyTextToCLipBoard(context, receiverKey))
                                .onNeutral((dialog, which) -> dialog.dismiss())
                                .onNegative((dialog, which) -> MusicUtils.shareText(context, receiverKey))
                                .show();
                    }
                }
            } else if (kind == 100) {
                // transfer information, no progress is shown while sending
                SendAnywhereTransfer.TransferInfo info = (SendAnywhereTransfer.TransferInfo) data;
            } else if (kind == 1) {
                // transfer finished
                ((BaseActivity)context).dismissWaitingDialog();
                // Only codes 258 and 259 show a toast; any other finish code closes the waiting
                // dialog without a message.
                switch (code) {
                    case 258:
                        MusicUtils.showToast(context, R.string.smartshare_cancel);
                        break;
                    case 259:
                        MusicUtils.showToast(context, R.string.smartshare_error);
                        break;
                    default:
                        break;
                }
            } else if (kind == 2) {
                // error
                ((BaseActivity)context).dismissWaitingDialog();
                // Any error code also dismisses the dialog; only 532 and 515 produce a message.
                switch (code) {
                    case 532:
                        MusicUtils.showToast(context, R.string.smartshare_no_request);
                        break;
                    case 515:
                        MusicUtils.showToast(context, R.string.smartshare_error_network);
                        break;
                    default:
                        break;
                }
            }
        });
        // The callback is attached before start so that events raised once the transfer starts
        // reach it.
        sender.start();
    }

    /**
     * Clears fileUri so a location kept from an earlier receive is not reused, posts the
     * processing notification, and then starts the receiver. The key is passed to the receiver as
     * given; if the receiver reports error code 532, the smartshare_invalid_key text is shown.
     */
    public void receiveWithKey(String key) {
        fileUri = null;
        SendAnywhereReceiver receiver = new SendAnywhereReceiver(context, key);
        receiver.setCallback((kind, code, data) -> {
            if (kind == 10) {
                // the generated key is not needed when receiving

            } else if (kind == 100) {
                // handle transfer update
                transferInfo = (SendAnywhereTransfer.TransferInfo) data;
                // Null updates are skipped, but by this point transferInfo has already been
                // overwritten with null.
                if (transferInfo != null) {
                    // Only the first non-null location is kept, so later updates cannot replace
                    // it. The 257 branch reads its path, so that finish event needs at least one
                    // earlier update with a non-null file location.
                    if (fileUri == null) {
                        fileUri = transferInfo.getFileUri();
                    }
                    // Each update rebuilds the notification under id 10, replacing the processing
                    // notification or the previous progress.
                    showProgressNotification(transferInfo, 10);
                }
            } else if (kind == 1) {
                // transfer finished
                switch (code) {
                    case 257:
                        // Refreshes the media store for the path saved from the first progress
                        // update.
                        FileDeleteHelper.refreshMediaStore(context, fileUri.getPath());
                        String smartshare_success = LocaleContextWrapper.wrapSavedLocale(context)
                                .getString(R.string.smartshare_success);
                        // The success text is joined directly to the external storage path plus
                        // "/SendAnywhere", with no separator between them.
                        String message = smartshare_success +
                                Environment.getExternalStorageDirectory().toString() + "/SendAnywhere";
                        MusicUtils.showToast(context, message);
                        showSuccessNotification(10);
                        // receiving success
                        break;
                    // Cancel shows both a toast and a notification, while 259 below only replaces
                    // the notification.
                    case 258:
                        MusicUtils.showToast(context, R.string.smartshare_cancel);
                        showMessageNotification(10,
                                context.getResources().getString(R.string.smartshare_cancel));
                        break;
                    case 259:
                        showMessageNotification(10,
                                context.getResources().getString(R.string.smartshare_error));
                        break;
                    default:
                        break;
                }
            } else if (kind == 2) {
                // error
                switch (code) {
                    // Each handled error code shows the same text as a toast and as the final
                    // notification. Other codes leave the processing or progress notification in
                    // place.
                    case 532:
                        MusicUtils.showToast(context, context.getResources().getString(R.string.smartshare_invalid_key));
                        showMessageNotification(10,
                                context.getResources().getString(R.string.smartshare_invalid_key));
                        break;
                    case 533:
                        MusicUtils.showToast(context, R.string.smartshare_invalid_download_path);
                        showMessageNotification(10,
                                context.getResources().getString(R.string.smartshare_invalid_download_path));
                        break;
                    case 515:
                        MusicUtils.showToast(context, R.string.smartshare_error_network);
                        showMessageNotification(10,
                                context.getResources().getString(R.string.smartshare_error_network));
                        break;
                    default:
                        break;
                }
            }
        });
        // Posted before start, so the processing notification is in place ahead of any progress or
        // final notification; all of them share id 10 and replace it.
        showProcessingNotification(10);
        receiver.start();
    }

    /**
     * Builds the first notification, with no progress bar. On Android O and later a notification
     * needs an existing channel, so the channel is created before notify. Creating a channel whose
     * id already exists does not add a second one, so repeating this step in each helper still
     * leaves one channel.
     */
    private void showProcessingNotification(int idNotification) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setContentTitle("SendAnyWhere");
        notificationBuilder.setContentText(context.getResources().getString(R.string.message_processing));
        notificationBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("send_anywhere",
                    "SendAnyWhere",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(idNotification, notificationBuilder.build());
    }

    /**
     * Posts the final notification for the 257 finish code. Its text is the success string joined
     * directly to the external storage path plus "/SendAnywhere", the same form as the toast.
     */
    private void showSuccessNotification(int idNotification) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setContentTitle("SendAnyWhere");
        String message = context.getResources().getString(R.string.smartshare_success) +
                Environment.getExternalStorageDirectory().toString() + "/SendAnywhere";

        notificationBuilder.setContentText(message);
        // The final notification uses setAutoCancel(true) while the processing and progress ones use
        // setAutoCancel(false).
        notificationBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("send_anywhere",
                    "SendAnyWhere",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(idNotification, notificationBuilder.build());
    }

    /**
     * Posts a final notification with the given text; it is used for cancel, for code 259 and for
     * each handled error, and it is removed when tapped.
     */
    private void showMessageNotification(int idNotification, String message) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setContentTitle("SendAnyWhere");

        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("send_anywhere",
                    "SendAnyWhere",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(idNotification, notificationBuilder.build());
    }

    /**
     * Shows the file name and a determinate bar out of 100 built from the transferred and total
     * sizes.
     */
    private void showProgressNotification(SendAnywhereTransfer.TransferInfo transferInfo, int idNotification) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setContentTitle("SendAnyWhere");
        String fileStr = "File : ";
        notificationBuilder.setContentText(fileStr + transferInfo.getFileName());
        long progress = transferInfo.getTransferredSize();
        long total = transferInfo.getTotalSize();
        // A total of zero would divide by zero, so the bar is shown empty instead.
        if (total == 0) {
            notificationBuilder.setProgress(100, 0, false);
        } else {
            // Multiplies in long before dividing so the product does not overflow an int, then
            // truncates; for example, 3,000,000 of 12,000,000 gives 300,000,000 / 12,000,000 = 25.
            int progressInt = (int) (progress * 100 / total);
            notificationBuilder.setProgress(100, progressInt, false);
        }

        notificationBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("send_anywhere",
                    "SendAnyWhere",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(idNotification, notificationBuilder.build());
    }

}
