/*
 * Process-wide holder that builds the SDK's managers and hands them to the rest of the code. init
 * creates one instance around the given Context, constructing the transfer, database,
 * profile-cache and notification managers. start then sets the reported app version and runs
 * LifecycleManager.initAll. release calls LifecycleManager.releaseAll and clears the instance.
 * Other managers reach their peers through getInstance, so init must come first. TransferSettings
 * serves the option values and reads the accept mode live from the outer instance.
 */
package com.lanlazo.sdk.transfer.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.lanlazo.net.task.NetworkConfig;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.TransferSdk;
import com.lanlazo.sdk.transfer.database.RecentDeviceTable;
import com.lanlazo.sdk.transfer.files.CacheHolder;
import com.lanlazo.sdk.transfer.manager.base.LifecycleManager;
import com.lanlazo.sdk.transfer.model2.ModelHolder;
import com.lanlazo.sdk.transfer.model22.DeviceListViewModel;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class TransferManager extends ContextWrapper {

    /**
     * Null before init and after release; getInstance returns this field directly, so callers see
     * null in those windows.
     */
    private static TransferManager instance;

    private static int defaultLimit = 20;

    private CacheHolder.BitmapCache bitmapCache;
    private TransferSdk.TransferOptions settings = new TransferSettings();
    private TransferSdk.Theme theme = TransferSdk.Theme.DEFAULT;
    /**
     * Read on every call by TransferSettings.getAcceptMode, so a change here shows through the
     * settings object at once; starts as ASK.
     */
    private TransferSdk.AcceptMode acceptMode = TransferSdk.AcceptMode.ASK;
    private DatabaseManager databaseManager;
    private DeviceInfoManager profileCache;
    private SdkNotificationManager notificationManager;
    private SdkTransferManager transferManager;

    public TransferManager(Context context) {
        super(context);
        this.transferManager = new SdkTransferManager();
        // Device history recording is switched on for every instance, before any other manager
        // exists.
        this.transferManager.addHistoryOption(SdkTransferManager.HistoryOption.RECORD_DEVICE_HISTORY);
        this.databaseManager = new DatabaseManager();
        this.profileCache = new DeviceInfoManager();
        // The profile cache is configured from transferManager.getConfig, so transferManager must
        // already be created when this runs.
        this.profileCache.setOptions(transferManager.getConfig());
        this.notificationManager = new SdkNotificationManager();
    }

    public static void init(Context context) {
        // A second init while an instance exists does nothing, even with a different Context.
        if (instance == null) {
            instance = new TransferManager(context);
            // start runs only after instance is assigned, so any code reached from
            // LifecycleManager.initAll that calls getInstance gets this object, not null.
            instance.start();
        }
    }

    public static TransferManager getInstance() {
        return instance;
    }

    /**
     * Tries the store app's market: scheme first; if no activity handles it, retries with a web
     * page URL. A second ActivityNotFoundException is not caught.
     */
    public static void openStoreListing(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=APP_PACKAGE_ID")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")));
        }
    }

    public static void release() {
        // Does nothing when no instance exists; after it runs, a later init builds a completely
        // new instance.
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    private void releaseResources() {
        LifecycleManager.releaseAll();
        // Drops the bitmap cache reference so the next instance does not share it.
        bitmapCache = null;
    }

    public void start() {
        NetworkConfig.AppInfo.version = "1.0";
        LifecycleManager.initAll(this);
    }

    public TransferSdk.TransferOptions getSettings() {
        return settings;
    }

    public SdkTransferManager getTransferManager() {
        return transferManager;
    }

    public DatabaseManager getDatabaseManager() {
        return this.databaseManager;
    }

    public DeviceInfoManager getProfileCache() {
        return this.profileCache;
    }

    public SdkNotificationManager getNotificationManager() { return notificationManager; }

    /**
     * Maps the theme to a style: DARK gives SdkTheme_NoActionBar_Dark and DEFAULT gives
     * SdkTheme_NoActionBar. Any other enum value leaves theme null and falls back to SdkTheme.
     */
    public int getThemeResId() {
        Integer theme = null;
        switch (this.theme) {
            case DARK:
                theme = R.style.SdkTheme_NoActionBar_Dark;
                break;
            case DEFAULT:
                theme = R.style.SdkTheme_NoActionBar;
                break;
        }

        if (theme == null) {
            return R.style.SdkTheme;
        } else {
            return theme;
        }
    }

    /**
     * An inner class, so getAcceptMode reads the outer acceptMode. Only the download
     * directory has a setter here; the other fields keep their initial values: null, RENAME, 0 and
     * null.
     */
    private class TransferSettings implements TransferSdk.TransferOptions {
        private File downloadDir;

        private String comment;

        private String deviceName;

        private Bitmap thumbnail;

        private TransferSdk.ConflictPolicy conflictPolicy = TransferSdk.ConflictPolicy.RENAME;

        /**
         * Returned by getTimeout; stays 0 unless changed.
         */
        private long timeout = 0L;

        /**
         * Returned by getSmallIcon; null by default, so callers must handle a missing value.
         */
        private Integer smallIcon;

        private Pattern filterPattern;

        @Override
        public File getFile() {
            return downloadDir;
        }

        @Override
        public void setFile(File file) {
            downloadDir = file;
        }

        @Override
        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public String getComment() {
            return comment;
        }

        @Override
        public TransferSdk.AcceptMode getAcceptMode() {
            return TransferManager.this.acceptMode;
        }

        @Override
        public TransferSdk.ConflictPolicy getConflictPolicy() {
            return conflictPolicy;
        }

        @Override
        public Integer getSmallIcon() {
            return smallIcon;
        }

        @Override
        public Bitmap getThumbnail() {
            return thumbnail;
        }

        @Override
        public Pattern getFilePattern() {
            return filterPattern;
        }

        @Override
        public long getTimeout() {
            return timeout;
        }
    }

    /**
     * Copies four values from a Device when it is built, so later changes to that Device are not
     * reflected. deviceType comes from the profile name and myDevice from isTrusted.
     */
    static class DeviceSnapshot {
        private final String deviceId;
        private final String deviceName;
        private final String deviceType;
        private final boolean myDevice;

        public DeviceSnapshot(RecentDeviceTable.Device device) {
            deviceId = device.getDeviceId();
            deviceName = device.getDeviceName();
            deviceType = device.getProfileName();
            myDevice = device.isTrusted();
        }
    }

    /*
     * Turns a finished device-list selection into DeviceSnapshot items and delivers them to an
     * ItemsCallback on the thread of the given Handler.
     */
    static class DeviceListResultListener implements ModelHolder.ResultListener {
        DeviceListViewModel viewModel;
        Handler handler;
        TransferSdk.ItemsCallback callback;
        /**
         * Errors are ignored here; only onFinished reaches the callback.
         */
        @Override public void onError(String msg) {}

        @Override public void onFinished(boolean success) {

            final List arr = new LinkedList<>();

            // On failure the list stays empty but is still posted, so the callback runs once per
            // onFinished call.
            if (success) {
                for (RecentDeviceTable.Device device : viewModel.getSelectedDevices()) {
                    arr.add(new TransferManager.DeviceSnapshot(device));
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(arr);
                }
            });
        }
    }
}
