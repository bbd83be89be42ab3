/*
 * Configures the blur dialog for the small 4x2 widget with three fixed parameters and a layout,
 * and redraws the widget after the service binds. The delayed refresh sends a custom update naming
 * app_widget_small_4x2 for the inherited appWidgetId, followed by a standard update to
 * AppWidget_4x2 for all placed ids.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_4x2_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        return new int[] {250, 150, 4};
    }

    @Override
    protected void onServiceBound() {
        // The delay runs on the calling thread's Looper, and exceptions thrown inside are logged,
        // not rethrown.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_small_4x2");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Delivery is limited to runtime-registered receivers.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_4x2.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_4x2.class));

                // An empty or null id list skips the standard broadcast entirely.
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
        return R.layout.app_widget_small;
    }
}
