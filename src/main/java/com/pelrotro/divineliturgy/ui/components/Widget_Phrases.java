/*
 * Refreshes the phrases home-screen widget by starting Service_Update_Widget_Phrases. When the app
 * is in the background on Android O or later, it instead schedules a JobSchedulerService job whose
 * extras carry "Service_Update_Widget_Phrases" under "service". onUpdate first applies the
 * "chosenLanguage" preference (default "en") to the default locale and the resource configuration,
 * then stores the manager and component in static fields. Each refresh covers every instance id of
 * this provider, looked up again in each callback, rather than only the ids a broadcast names.
 */
package com.pelrotro.divineliturgy.ui.components;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.JobSchedulerService;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.Service_Update_Widget_Phrases;

import java.util.Locale;

public class Widget_Phrases extends AppWidgetProvider {
    static String TAG="Phrases Widget";
    static ComponentName thisWidget;
    static AppWidgetManager globalWidgetManager;
    /**
     * Process-wide public state; all five start null and nothing in this class sets them.
     */
    public static String currentId,currentPhrase,currentPhSource, currentPhTags,isFavourite;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.w(TAG, "onUpdate method called");
        Log.e(TAG, "Widget length is "+appWidgetIds.length);

        // Any exception while applying the language is printed and ignored, so the widget still
        // updates under the previous locale; new Locale throws on a null stored value, and that is
        // caught here too.
        try {
            SharedPreferences sharedPrefs = new MySharedPreferences(context).getSharedPreferences();
            Locale myLocale = new Locale(sharedPrefs.getString("chosenLanguage", "en"));
            Locale.setDefault(myLocale);
            Configuration appConfig = new Configuration();
            appConfig.setLocale(myLocale);
            context.getResources().updateConfiguration(appConfig, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Left null until the first onUpdate; kept statically so other code in the process can
        // reach the manager and component.
        globalWidgetManager = appWidgetManager;
        thisWidget = new ComponentName(context, Widget_Phrases.class);
        // All ids for this provider, not just appWidgetIds, so one broadcast refreshes every
        // placed instance.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if(Common.isAppInForeground(context)){
            Intent intent = new Intent(context.getApplicationContext(), Service_Update_Widget_Phrases.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            context.startService(intent);
        }else{
            Log.w(TAG,"App is in background");
            // On Android O and later a background app cannot start a service, because startService
            // throws IllegalStateException, so the refresh is queued as a job.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                //make use of Jobscheduler which works even when app is in the background
                ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
                // Runs between 1 s and 3 s after scheduling. Id 0 is fixed, and scheduling while a
                // job with id 0 is pending replaces that job, so bursts of broadcasts leave one
                // pending job. No widget ids travel with it.
                JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
                builder.setMinimumLatency(1 * 1000); // wait at least
                builder.setOverrideDeadline(3 * 1000); // maximum delay
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("service", "Service_Update_Widget_Phrases");
                builder.setExtras(bundle);

                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
            }else{
                Intent intent = new Intent(context.getApplicationContext(), Service_Update_Widget_Phrases.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                context.startService(intent);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // super routes the broadcast to onUpdate, onEnabled and the rest; the block below then
        // repeats the refresh for every broadcast, whatever its action.
        super.onReceive(context, intent);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisAppWidget);

        if(Common.isAppInForeground(context)){
            Intent serviceIntent = new Intent(context, Service_Update_Widget_Phrases.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
            context.startService(serviceIntent);
        }else{
            Log.w(TAG,"App is in background");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                //make use of Jobscheduler which works even when app is in the background
                ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
                JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
                builder.setMinimumLatency(1 * 1000); // wait at least
                builder.setOverrideDeadline(3 * 1000); // maximum delay
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("service", "Service_Update_Widget_Phrases");
                builder.setExtras(bundle);

                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
            }else{
                Intent serviceIntent = new Intent(context.getApplicationContext(), Service_Update_Widget_Phrases.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
                context.startService(serviceIntent);
            }
        }

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisAppWidget);

        Intent serviceIntent = new Intent(context, Service_Update_Widget_Phrases.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
        // From O on, the service starts here only in the foreground; in the background, onReceive,
        // which reached this method through super, schedules the job right after.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Common.isAppInForeground(context)) {
                context.startService(serviceIntent);
            }
        }else{
            context.startService(serviceIntent);
        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Only delegates; removed instances need no cleanup in this class, and the static fields stay
     * as they were.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

}
