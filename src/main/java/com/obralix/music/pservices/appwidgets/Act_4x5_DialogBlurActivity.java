/*
 * Configures the blur dialog for the big 4x5 widget with three fixed parameters and a layout, and
 * redraws the widget after the service binds. Fifty milliseconds later it sends a custom update
 * naming app_widget_big_4x5 for the inherited appWidgetId, then a standard update to AppWidget_4x5
 * with every placed id.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.music.nicatsoftpro.R;
import com.utility.DebugLog;

public class Act_4x5_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getBlurParams() {
        return new int[] {250, 350, 4};
    }

    @Override
    protected void onServiceBound() {
        // The Handler posts to the calling thread's Looper, and failures inside are logged and
        // swallowed.
        new Handler().postDelayed(() -> {
            try {
                Intent intentUpdate = new Intent("com.obralix.music.mp3.mp3playerpro.appwidgetupdate");
                intentUpdate.putExtra("com.obralix.music.mp3.mp3playerproapp_widget_name", "app_widget_big_4x5");
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
                // Only receivers registered in code receive this custom action.
                intentUpdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                activityContext.sendBroadcast(intentUpdate);

                Intent intentW = new Intent(activityContext, AppWidget_4x5.class);
                intentW.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activityContext);
                int ids[] = appWidgetManager.getAppWidgetIds(
                        new ComponentName(activityContext, AppWidget_4x5.class));

                // With no placed instances, the standard update is not sent.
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
        return R.layout.app_widget_big;
    }
}
