/*
 * Sets up the blur dialog for the 5x1 classic widget with three fixed parameters and a layout, and
 * refreshes the widget once the service is bound. After 50 ms it broadcasts a custom update naming
 * app_widget_5x1_classic with the inherited appWidgetId, then a standard update to AppWidget_5x1
 * with every placed id.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_5x1_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        return new int[] {350, 80, 4};
    }

    @Override
    protected void onServiceBound() {
        // The delayed block runs on the calling thread's Looper, and any exception is logged
        // rather than propagated.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_5x1_classic");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Manifest receivers are excluded, so only runtime-registered ones see this
                // action.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_5x1.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_5x1.class));

                // The standard update is skipped when no instance is placed.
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
        return R.layout.app_widget_classic_5x1;
    }
}
