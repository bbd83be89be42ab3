/*
 * Sets up the blur dialog for the 4x1 card widget with three fixed parameters and a layout. Once
 * the service is bound, it waits 50 ms and sends two broadcasts. The first is a custom update
 * naming this widget with the inherited appWidgetId. The second is a standard update to
 * AppWidget_4x1_Card listing every placed instance.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_4x1_Card_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        // This is the same triple that AppWidget_4x1_Card.getWidgetSize returns.
        return new int[] {350, 80, 4};
    }

    @Override
    protected void onServiceBound() {
        // new Handler() binds to the calling thread's Looper, and exceptions inside the delayed
        // block are logged and dropped.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_4x1_card");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Only receivers registered at runtime get this custom action.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_4x1_Card.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_4x1_Card.class));

                // No placed instance means no second broadcast.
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
        return R.layout.app_widget_card;
    }
}
