/*
 * Static entry points of the SDK, plus the enums and the option interface it exposes. init and
 * shutdown drive the executor singleton and the transfer manager, and getOptions creates the
 * transfer manager on first use before returning its settings.
 */
package com.lanlazo.sdk.transfer;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlazo.sdk.transfer.manager.TransferManager;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class TransferSdk {
    public enum Theme {
        DEFAULT,
        DARK
    }

    public enum AcceptMode {
        ON,
        OFF,
        ASK
    }

    public interface TransferOptions {
        File getFile();
        void setFile(final File file);
        String getDeviceName();
        String getComment();
        AcceptMode getAcceptMode();
        ConflictPolicy getConflictPolicy();
        Integer getSmallIcon();
        Bitmap getThumbnail();
        Pattern getFilePattern();
        long getTimeout();
    }

    public static TransferOptions getOptions(Context context) {
        if (TransferManager.getInstance() == null) {
            // The application context is passed so the long-lived manager does not keep a
            // reference to a short-lived Activity context.
            TransferManager.init(context.getApplicationContext());
        }

        return TransferManager.getInstance().getSettings();
    }

    public interface ItemsCallback {
        void onResult(List<Object> items);
    }

    public static void shutdown() {
        // After this, getOptions would build a fresh manager, but ExecutorManager.getInstance
        // stays null until init runs again.
        TransferManager.release();
        ExecutorManager.destroy();
    }

    /**
     * Each call shuts down the pools of the previous executor singleton and replaces it.
     */
    public static void init(Context context, String apiKey) {
        ExecutorManager.initialize(context, apiKey);
    }

    public static enum ConflictPolicy {
        RENAME,
        OVERWRITE,
    }
}
