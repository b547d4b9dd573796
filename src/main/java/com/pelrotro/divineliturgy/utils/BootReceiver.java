/*
 * On each received broadcast, installs ExceptionHandler as the default uncaught-exception handler
 * and then starts background work. On API 26 and later it schedules a JobSchedulerService job with
 * "service" set to "OnBootServices" in its extras. Earlier versions start Service_GospelChecker
 * and Service_UpdateWidget directly.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.pelrotro.divineliturgy.ui.components.Widget_Main;

/**
 *  Starts the background services once the device has booted.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        // Android 8.0 and later limit starting background services, so those versions go through
        // JobScheduler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName serviceName = new ComponentName(context, JobSchedulerService.class);

            // Job id 0 is fixed; scheduling again with the same id replaces any pending job with
            // that id.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            // The job may run no sooner than one second and must run within five seconds.
            builder.setMinimumLatency(1 * 1000); // 1 second
            builder.setOverrideDeadline(5 * 1000); // 5 seconds
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("service", "OnBootServices");
            builder.setExtras(bundle);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            context.startService(new Intent(context, Service_GospelChecker.class));

            ComponentName cn = new ComponentName(context, Widget_Main.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = widgetManager.getAppWidgetIds(cn);
            Intent widgetIntent = new Intent(context, Service_UpdateWidget.class);
            // Passes every placed Widget_Main id; the array is empty when no widget is placed.
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.startService(widgetIntent);
        }
    }
}
