package com.obralix.music;

import android.app.Application;

import com.lanlazo.sdk.transfer.TransferSdk;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.observer.ObserverService;
import com.obralix.music.ui.lockscreen.LockScreenManager;
import com.obralix.music.ui.theme.ThemeManager;

/**
 * The app's process-wide entry point: keeps the instance that code without a context reaches, sets
 * up the file-transfer SDK, opens the music database, loads the theme, starts watching the storage folders and, when that setting
 * is on, the lock-screen player.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    /** While set, the widgets skip their periodic refresh. */
    public static boolean pauseWidgetUpdates;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TransferSdk.init(this, getString(R.string.transfer_api_key));
        DatabaseManager.getInstance().init(this);
        ThemeManager.getInstance().init(this);
        ObserverService.startObserverService(this);
        if (AppPreferences.isOnOffPlayLockscreen(this)) {
            LockScreenManager.registerLockScreenReceiver(this);
        }
    }
}
