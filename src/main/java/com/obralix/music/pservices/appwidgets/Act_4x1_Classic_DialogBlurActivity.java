/*
 * Sets up the blur dialog for the classic 4x1 widget by giving three fixed parameters and a
 * layout, and refreshes that widget once the service is bound. After 50 ms it broadcasts a custom
 * update naming app_widget_4x1_classic with the inherited appWidgetId, then a standard update to
 * AppWidget_4x1_Classic with every placed id.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_4x1_Classic_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        return new int[] {300, 80, 4};
    }

    @Override
    protected void onServiceBound() {
        // The Handler uses the calling thread's Looper, and any exception in the delayed work is
        // only logged.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_4x1_classic");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Restricted to receivers registered at runtime, so manifest-declared receivers
                // miss this action.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_4x1_Classic.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_4x1_Classic.class));

                // The standard update is sent only when at least one instance is placed.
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
        return R.layout.app_widget_classic;
    }
}
