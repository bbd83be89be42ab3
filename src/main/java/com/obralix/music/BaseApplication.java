package com.obralix.music;

import android.app.Application;

/**
 * The app's process-wide entry point: keeps the instance that code without a context reaches.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    /** While set, the widgets skip their periodic refresh. */
    public static boolean pauseWidgetUpdates;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
