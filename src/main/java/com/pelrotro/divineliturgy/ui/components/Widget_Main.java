/*
 * Keeps instances of the main home-screen widget refreshed by handing each refresh to
 * Service_UpdateWidget instead of drawing views here. onUpdate first applies the language stored
 * under "chosenLanguage" to the default locale and the resources, then records the manager and
 * component in static fields. onUpdate, onReceive and onEnabled each look up every instance id of
 * this provider, not just the ids passed in. The work goes to a started service when
 * Common.isAppInForeground reports true. Otherwise, from Android O on, it goes to a JobScheduler
 * job for JobSchedulerService whose extras carry "Service_UpdateWidget" under the key "service".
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
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;

import java.util.Locale;
import java.util.Objects;

public class Widget_Main extends AppWidgetProvider {
    static String TAG="Main Widget";
    static ComponentName thisWidget;
    static AppWidgetManager globalWidgetManager;
    public static String currentSermon="sermon";
    /**
     * Public static state shared across the process: currentSermon starts as "sermon" and
     * currentId as the empty string, while the other four start null, and nothing in this class
     * assigns them.
     */
    public static String currentDate,currentDateFriendly,currentColor,currentId="",currentVerse;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.w(TAG, "onUpdate method called");
        Log.e(TAG, "Widget length is "+appWidgetIds.length);

        // Failures here are printed and swallowed, so the refresh below still runs with whatever
        // locale the resources already had; a missing preference yields "en", and the
        // requireNonNull throw on a null value also lands in this catch.
        try {
            SharedPreferences sharedPrefs = new MySharedPreferences(context).getSharedPreferences();
            Locale myLocale = new Locale(Objects.requireNonNull(sharedPrefs.getString("chosenLanguage", "en")));
            Locale.setDefault(myLocale);
            Configuration appConfig = new Configuration();
            appConfig.locale = myLocale;
            context.getResources().updateConfiguration(appConfig, context.getResources().getDisplayMetrics());
         } catch (Exception e) {
            e.printStackTrace();
        }

        // Cached statically so later code in the process can reach the manager and component
        // without a Context; both stay null until onUpdate first runs.
        globalWidgetManager = appWidgetManager;
        thisWidget = new ComponentName(context, Widget_Main.class);
        // Asks the manager for all ids bound to this provider instead of using appWidgetIds, so
        // every placed instance is refreshed even when the broadcast named only some.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (Common.isAppInForeground(context)) {
            Intent intent = new Intent(context.getApplicationContext(), Service_UpdateWidget.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            context.startService(intent);
        }else{
            Log.w(TAG,"App is in background");
            // From Android O on, startService from a background app throws IllegalStateException,
            // so this path schedules a job instead; before O a plain startService still works.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                //make use of Jobscheduler which works even when app is in the background
                ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
                // The job may run no sooner than 1 s (1 * 1000 ms) and must run by 3 s after
                // scheduling. Id 0 is fixed, and JobScheduler replaces a pending job with the same
                // id, so rapid repeated broadcasts leave a single pending job. No widget ids
                // travel with the job, only the service name in its extras.
                JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
                builder.setMinimumLatency(1 * 1000); // wait at least
                builder.setOverrideDeadline(3 * 1000); // maximum delay
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("service", "Service_UpdateWidget");
                builder.setExtras(bundle);

                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
            }else{
                Intent intent = new Intent(context.getApplicationContext(), Service_UpdateWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                context.startService(intent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the broadcast to the matching callback such as onUpdate or onEnabled;
        // the refresh below then runs again for every broadcast this provider receives, whatever
        // its action.
        super.onReceive(context, intent);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisAppWidget);

        if(Common.isAppInForeground(context)){
            Intent serviceIntent = new Intent(context, Service_UpdateWidget.class);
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
                bundle.putString("service", "Service_UpdateWidget");
                builder.setExtras(bundle);

                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
            }else{
                Intent serviceIntent = new Intent(context.getApplicationContext(), Service_UpdateWidget.class);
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

        Intent serviceIntent = new Intent(context, Service_UpdateWidget.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
        // On O and later nothing starts here while the app is in the background, since
        // startService would throw; onReceive, which reached this method through super, goes on to
        // schedule the job in that case.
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
     * Only delegates; the static fields and any pending job are left as they were when instances
     * are removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }


}
