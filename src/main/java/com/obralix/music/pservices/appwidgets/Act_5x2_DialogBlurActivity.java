/*
 * Sets up the blur dialog for the 5x2 widget with three fixed parameters and a layout, and
 * refreshes the widget after the service binds. The refresh waits 50 ms, broadcasts a custom
 * update naming app_widget_5x2 with the inherited appWidgetId, then a standard update to
 * AppWidget_5x2 carrying every placed id.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_5x2_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        return new int[] {350, 250, 4};
    }

    @Override
    protected void onServiceBound() {
        // The Handler uses the calling thread's Looper, and exceptions raised during the refresh
        // are logged only.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_5x2");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Delivered only to receivers registered at runtime.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_5x2.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_5x2.class));

                // No placed instance means the standard broadcast is never sent.
                if (ids != null && ids.length > 0) {
                    intentW.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    activityContext.sendBroadcast(intentW);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }, 50);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_5x2;
    }
}
