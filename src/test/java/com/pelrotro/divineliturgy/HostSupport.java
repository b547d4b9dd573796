/*
 * Static helpers that act as the Android system for the alarm, job, widget and notification tests
 * under Robolectric. They reach the test application, open the database, mark the app as
 * backgrounded, take started services and scheduled jobs and run them by hand, and read posted
 * notifications and the intent a tap on them starts. WidgetHost is a shadow that sends
 * provider-wide widget updates to each placed widget id. Helpers that fetch something assert that
 * it exists, so a missing service start, job or notification fails the test with a message.
 */
package com.pelrotro.divineliturgy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.JobSchedulerService;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

/** What the Android host does for the alarm, job, widget and notification tests. */
final class HostSupport {

    private HostSupport() {
    }

    /**
     * Robolectric's AppWidgetManager drops updateAppWidget(ComponentName, views); Android applies
     * the views to every placed widget of that provider, as this does.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids placed for the provider and reuses the id-array update, so each
            // placed widget gets the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens this test's database; AppTestSupport has cleared the statics earlier tests left. */
    static DBAdapter reset() {
        DBAdapter db = new DBAdapter(app());
        db.open();
        return db;
    }

    static String today() {
        // Today's date in the format Common.getMySQLDate gives.
        return Common.getMySQLDate(System.currentTimeMillis());
    }

    static MySharedPreferences prefs() {
        return new MySharedPreferences(app());
    }

    /** The app as Android sees it once it has left the screen. */
    static void background() {
        // One process entry under the app's package name, pid 1, listing the package as its only
        // one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[]{app().getPackageName()});
        // IMPORTANCE_CACHED marks the process as not in the foreground for code that checks the
        // running processes.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The next service the app asked to start that is of the given class (others skipped). */
    static Intent nextService(Class<? extends Service> service) {
        Intent intent;
        do {
            // Each call takes one start off the queue, so starts of other services skipped here
            // are gone for later calls.
            intent = shadowOf(app()).getNextStartedService();
            // Running out of starts fails the test, naming the wanted service.
            assertNotNull("no start of " + service.getSimpleName(), intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Starts the service as Android does for a startService call. */
    static void run(Class<? extends Service> service, Intent intent) {
        // create, then startCommand with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    static void runNext(Class<? extends Service> service) {
        run(service, nextService(service));
    }

    /** Runs the job the app scheduled under id 0, as JobScheduler does. */
    static JobSchedulerService runJob() {
        return runJob(0);
    }

    static JobSchedulerService runJob(int id) {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        // The pending job is read by id, then cancelled so it no longer stays pending once it has
        // been run by hand.
        JobInfo job = scheduler.getPendingJob(id);
        assertNotNull("no job scheduled", job);
        scheduler.cancel(id);
        // A new service instance is created and handed the job directly.
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // JobParameters is built through reflection carrying only the job's id and extras, with
        // the rest null, empty or false; the argument list must match the constructor of the
        // Android version the tests run on.
        service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        // The service is returned so the test can inspect it after the job has started.
        return service;
    }

    static Notification notification() {
        return notification(0);
    }

    static Notification notification(int id) {
        // Reads what the shadowed NotificationManager holds under the given id.
        Notification posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        assertNotNull("no notification", posted);
        return posted;
    }

    /** The activity intent a tap on the notification starts. */
    static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Like DailyReadingsTest.text, but for any view rather than an activity.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
