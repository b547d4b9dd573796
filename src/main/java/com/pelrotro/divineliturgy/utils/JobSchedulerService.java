/*
 * Runs scheduled jobs whose "service" extra names a task: posting a gospel or random-verse
 * notification, restoring gospel alerts and widgets after boot, or refreshing the main or phrases
 * widget. onStartJob first sets the locale field from the saved language, then dispatches on that
 * extra and calls jobFinished before it returns. To redraw the main widget in the process,
 * setUpMainWidget calls setWidgetData, which copies today's gospel row into static fields on
 * Widget_Main and into this instance's set* fields; setUpMainWidget then reads them back into
 * RemoteViews. setWidgetData must therefore run first, after the locale is set. Other work goes to
 * separate services through startService.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.ui.components.Widget_Phrases;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class JobSchedulerService extends JobService {

    private static final String TAG = "JobScheduler";

    //MESSAGING
    private String setReadingId, setReadingDate, setReadingTitle, setSermon;

    /**
     * Set in onStartJob from the "chosenLanguage" preference, which defaults to "en" and is the
     * key MySharedPreferences.PREFS_CHOSEN_LANGUAGE names. setWidgetData formats the widget date
     * with it, so it is null until a job has started on this instance.
     */
    private Locale locale;

    public JobSchedulerService() {

        // Job id range builder (not built)
        new Configuration.Builder()
                .setJobSchedulerJobIdRange(0, 3000);
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d(TAG, "Job Start");

        //Exception handling
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        //Usual initialization
        Context context = getApplicationContext();

        //Shared preferences
        MySharedPreferences msPreferences = new MySharedPreferences(context);

        //locale
        locale = new Locale(Objects.requireNonNull(msPreferences.getSharedPreferences().getString("chosenLanguage", "en")));

        //Get what action to take
        PersistableBundle bundle = params.getExtras();
        // The "service" extra selects a case of the switch below. A value that matches no case
        // does no work, and the job still ends with jobFinished(params, false).
        String whatToDo = bundle.getString("service");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // A missing or empty "service" extra skips all work and calls jobFinished with
        // needsReschedule true, so JobScheduler runs the job again under its backoff policy.
        if(whatToDo != null && !TextUtils.isEmpty(whatToDo)) {

            switch (whatToDo) {

                case "Notification":

                    Log.w(TAG, "Notification type received");

                    // Any exception while building or posting the notification is printed and
                    // swallowed. The job still ends through the jobFinished call after the switch,
                    // and the gospel time stamp below is then not written.
                    try {

                        // These are the defaults when the bundle has no reading. The content text
                        // is the "messageBody" extra if present, else the literal "Notification".
                        // messageText reaches the screen only through the big-text style used
                        // below API 26.
                        String messageText = this.getString(R.string.app_name);
                        String messageTitle = "Notification";

                        if (bundle.containsKey("messageBody")) {
                            messageTitle = bundle.getString("messageBody");
                        }

                        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        String noticeTitle = this.getString(R.string.app_name);
                        Intent singleReadingIntent;
                        // noticeType "randomVerse" opens the random verses screen. Any other
                        // value, including none, opens the main activity.
                        String noticeType = bundle.getString("noticeType");

                        if (noticeType != null && noticeType.equals("randomVerse")) {
                            singleReadingIntent = new Intent(this, Activity_Random_Verses.class);
                        } else {
                            singleReadingIntent = new Intent(this, Activity_Main.class);
                        }

                        // With CLEAR_TOP, activities above an existing instance of the target in
                        // its task are finished, so a tap does not pile another copy on top of
                        // them.
                        singleReadingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        //add FLAG_ACTIVITY_NEW_TASK since the activity is started from a service
                        singleReadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Reading data is copied only when both "id" and "text" are present.
                        // Otherwise the activity opens with no reading extras and the notification
                        // keeps the default titles.
                        if (bundle.containsKey("id") && bundle.containsKey("text")) {

                            if (noticeType != null && noticeType.equals("randomVerse")) {

                                // For a random verse, the verse title becomes the content text and
                                // the tap text replaces messageText. The verse fields are passed
                                // under the ph* keys, with "text" going to phTags.
                                noticeTitle = context.getString(R.string.random_verse);
                                messageTitle = bundle.getString("title");
                                messageText = context.getString(R.string.tap_to_view);

                                singleReadingIntent.putExtra("_id", bundle.getString("id"));
                                singleReadingIntent.putExtra("phText", bundle.getString("title"));
                                singleReadingIntent.putExtra("phSource", bundle.getString("source"));
                                singleReadingIntent.putExtra("phTags", bundle.getString("text"));
                                singleReadingIntent.putExtra("phFavourite", bundle.getString("isFavourite"));

                            } else {

                                // For a gospel reading, the extras carry the reading's id, title,
                                // text and date, plus the fixed values showView "singlecal",
                                // category "calendar" and origin "notification".
                                noticeTitle = context.getString(R.string.gospel);
                                messageTitle = bundle.getString("title");
                                messageText = bundle.getString("text");

                                singleReadingIntent.putExtra("showView", "singlecal");
                                singleReadingIntent.putExtra("category", "calendar");
                                singleReadingIntent.putExtra("origin", "notification");
                                singleReadingIntent.putExtra("readid", bundle.getString("id"));
                                singleReadingIntent.putExtra("readtitle", bundle.getString("title"));
                                singleReadingIntent.putExtra("readtext", bundle.getString("text"));
                                singleReadingIntent.putExtra("readdate", bundle.getString("date"));
                            }

                        }

                        // API 26+ needs a notification channel, so this branch uses the platform
                        // builder with channel id "203600131" and registers that channel before
                        // posting. Only messageTitle appears as content text here.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                            // Request code 0 with FLAG_UPDATE_CURRENT means notifications that
                            // open the same activity share one PendingIntent. The newest call
                            // overwrites its extras, so an older notification still on screen
                            // opens with the newer reading.
                            PendingIntent singleReadingPendingIntent = PendingIntent.getActivity(
                                    getApplicationContext(),
                                    0,
                                    singleReadingIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            );
                            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "203600131");
                            builder.setContentIntent(singleReadingPendingIntent);
                            builder.setSmallIcon(R.drawable.icon_silhouette);
                            builder.setContentTitle(noticeTitle);
                            builder.setContentText(messageTitle);
                            builder.setAutoCancel(true);

                            // The channel must exist before notify on API 26+, or the notification
                            // is not shown. Creating a channel whose id already exists keeps the
                            // user's importance setting, so doing it on every run is harmless.
                            NotificationChannel notificationChannel = new NotificationChannel("203600131", "Divine Liturgy Channel", NotificationManager.IMPORTANCE_DEFAULT);

                            //Register the channel
                            if (notificationManager != null) {
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            if (notificationManager != null) {
                                // Posted under the job's id, so a random verse (job 1) does not
                                // replace a showing gospel alert (job 0) or the reverse.
                                notificationManager.notify(params.getJobId(), builder.build());
                            }

                        } else {

                            //FLAG_ACTIVITY_CLEAR_TOP + FLAG_UPDATE_CURRENT ensures
                            //that the same activity is not duplicated on every instance
                            PendingIntent singleReadingPendingIntent = PendingIntent.getActivity(
                                    getApplicationContext(),
                                    0,
                                    singleReadingIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                            // Below API 26 NotificationCompat ignores the channel id. Prominence
                            // comes from PRIORITY_MAX, and the big-text style shows messageText in
                            // the expanded view with noticeTitle as summary.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "203600131");
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle(messageTitle);
                            bigTextStyle.bigText(messageText);
                            bigTextStyle.setSummaryText(noticeTitle);
                            builder.setContentIntent(singleReadingPendingIntent);
                            builder.setSmallIcon(R.drawable.icon_silhouette);
                            builder.setContentTitle(noticeTitle);
                            builder.setContentText(messageTitle);
                            builder.setPriority(Notification.PRIORITY_MAX);
                            builder.setStyle(bigTextStyle);
                            builder.setAutoCancel(true);

                            if (notificationManager != null) {
                                // The id is the constant 0, so on these versions each new
                                // notification replaces whichever one this branch posted last.
                                notificationManager.notify(0, builder.build());
                            }
                        }

                        //Set new date in memory when we sent a notification alert
                        //but only if its not a random verse notification. OTHERWISE LEAVE
                        //THE SAME AS LAST SENT GOSPEL NOTIFICATION
                        if (noticeType == null || !noticeType.equals("randomVerse")) {

                            // The time is cleared to the start of the day only for hour and
                            // minute; seconds and milliseconds stay. For example, 14:37:25.300
                            // gives 00:00:25.300 of the same day in the default time zone.
                            Calendar notificationToday = Calendar.getInstance();
                            notificationToday.setTimeInMillis(System.currentTimeMillis());
                            notificationToday.set(Calendar.HOUR_OF_DAY, 0);
                            notificationToday.set(Calendar.MINUTE, 0);

                            // Both values are stored as decimal strings of epoch milliseconds
                            // under the keys MySharedPreferences.GOSPEL_TIME and GOSPEL_DATE. The
                            // two puts share the one editor held by msPreferences, so the single
                            // apply below writes them together.
                            msPreferences.getMainEditor().putString("latestGospelAlertTime", String.valueOf(System.currentTimeMillis()));
                            msPreferences.getMainEditor().putString("latestGospelDateMillis", String.valueOf(notificationToday.getTimeInMillis()));
                            msPreferences.getMainEditor().apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Gospel alerts, main widgets and phrase widgets each have their own try block, so
                // a failure in one step does not stop the next.
                case "OnBootServices":

                    //GOSPELS
                    Intent gospelCheckerIntent = new Intent(context, Service_GospelChecker.class);

                    try {

                        // From API 26 a background app may not start a plain service, and
                        // startService throws IllegalStateException. So the work is done here
                        // instead: an alarm is set only when local reading data exists, and
                        // gospelCheckerIntent is unused on this path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {

                            //Check local data, if available then start alarm
                            //otherwise no need

                            if (checkLocalData()) {
                                //Set alarm
                                CustomAlarm customAlarm = new CustomAlarm();
                                customAlarm.setAlarm(this);
                            }

                        } else {

                            // In the foreground or below API 26, the checker service is started to
                            // do the work.
                            startService(gospelCheckerIntent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //WIDGETS
                    //Set list of widgets to activate on boot
                    int[] mainWidgetArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_Main.class));
                    // getAppWidgetIds returns an empty array when no main widget is placed, and
                    // that empty array is passed as it is.
                    Intent mainWidgetIntent = new Intent(context, Service_UpdateWidget.class);
                    mainWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mainWidgetArray);

                    try {

                        // The same background rule applies: on API 26+ with the app not in the
                        // foreground, setUpMainWidget redraws every main widget in this process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {
                            setUpMainWidget(context);
                        } else {
                            startService(mainWidgetIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //PHRASES
                    int[] phrasesWidgetArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_Phrases.class));
                    Intent phrasesWidgetIntent = new Intent(context, Service_Update_Widget_Phrases.class);
                    phrasesWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, phrasesWidgetArray);

                    try {
                        // In the background on API 26+ the phrases widget is drawn in-process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {
                            Service_Update_Widget_Phrases.drawWidgets(context, appWidgetManager, phrasesWidgetArray);
                        } else {
                            startService(phrasesWidgetIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // This is a refresh request for the main widget only. It makes the same choice
                // between an in-process redraw and the service as the boot case, without the
                // gospel step.
                case "Service_UpdateWidget":

                    int[] mainWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_Main.class));
                    Intent mainWidgetUpdateIntent = new Intent(context, Service_UpdateWidget.class);
                    mainWidgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mainWidgetIds);

                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {
                            setUpMainWidget(context);
                        } else {
                            startService(mainWidgetUpdateIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // This is a refresh request for the phrases widget only. On API 26+ in the
                // background, Service_Update_Widget_Phrases.drawWidgets draws the widgets
                // directly; otherwise the service is started.
                case "Service_Update_Widget_Phrases":
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_Phrases.class));
                    Intent intent = new Intent(context, com.pelrotro.divineliturgy.utils.Service_Update_Widget_Phrases.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {
                            Service_Update_Widget_Phrases.drawWidgets(context, appWidgetManager, appWidgetIds);
                        } else {
                            startService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            //switch
            jobFinished(params, false);

        } //if

        else {
            jobFinished(params, true);
        }

        // Returning true keeps the job marked active until jobFinished is called, and both
        // branches above already call it before this return.
        return true;
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if the system stops it before
     * jobFinished is called.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    //WIDGET
    private void setUpMainWidget(Context context) {

        //Get the instance of AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Redraws every placed main widget. For each id it rereads today's gospel data, builds
        // five click intents, picks a background colour and pushes new RemoteViews. With no
        // widgets placed, or no local data, nothing is updated.
        int[] appWidgetIds;
        ComponentName thisWidget = new ComponentName(context, Widget_Main.class);
        appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Log.v(TAG, "Direct: " + appWidgetIds.length);

        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {

            // Checked separately for each widget. Without local data a widget keeps its previous
            // content, and with data setWidgetData queries the database once per widget.
            if (checkLocalData()) { //If we have data in the database

                //Check what data we have and store them in the widgets_main internal variables
                //which are currentSermon, currentVerse and currentDate
                setWidgetData(context);

                // Get the layout for the App Widget and attach an on-click listener to the button
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                // All five clicks go to Service_UpdateWidget, told apart by their action. Only the
                // text click carries the reading extras that setWidgetData filled in.
                Intent configIntentPrevSmall = new Intent(context, Service_UpdateWidget.class);
                Intent configIntentMainSmall = new Intent(context, Service_UpdateWidget.class);
                Intent configIntentNextSmall = new Intent(context, Service_UpdateWidget.class);
                Intent configIntentDaysReadings = new Intent(context, Service_UpdateWidget.class);
                Intent configIntentFullBible = new Intent(context, Service_UpdateWidget.class);

                //The 5 buttons on the widget layout:
                //Previous, next, readings_main, fullbible, reading_text
                configIntentPrevSmall.setAction("com.pelrotro.divineliturgy.PREV_BUTTON_CLICKED");
                configIntentMainSmall.setAction("com.pelrotro.divineliturgy.TEXT_CLICKED");
                configIntentNextSmall.setAction("com.pelrotro.divineliturgy.NEXT_BUTTON_CLICKED");
                configIntentDaysReadings.setAction("com.pelrotro.divineliturgy.READINGS_CLICKED");
                configIntentFullBible.setAction("com.pelrotro.divineliturgy.BIBLE_VIEW_CLICKED");

                //Add the widget Id to all intents
                configIntentPrevSmall.putExtra("widgetId", appWidgetId);
                configIntentMainSmall.putExtra("widgetId", appWidgetId);
                configIntentNextSmall.putExtra("widgetId", appWidgetId);
                configIntentDaysReadings.putExtra("widgetId", appWidgetId);
                configIntentFullBible.putExtra("widgetId", appWidgetId);

                // These fields are assigned only when setWidgetData finds a gospel row. Otherwise
                // they stay null or keep values from an earlier call on this instance.
                configIntentMainSmall.putExtra("readingId", setReadingId);
                configIntentMainSmall.putExtra("readingDate", setReadingDate);
                configIntentMainSmall.putExtra("readingVerses", setReadingTitle);
                configIntentMainSmall.putExtra("readingText", setSermon);

                //Set widget for small view
                PendingIntent pendingIntentPrevSmall, pendingIntentMainSmall, pendingIntentNextSmall, pendingIntentDaysReadings, pendingIntentFullBible;

                // API 26+ uses getForegroundService because widget clicks may start the service
                // while the app is in the background. Request codes are offset per button: widget
                // id 42 gives 42 for text, 43 previous, 44 next and 45 for both readings and
                // Bible, which stay distinct because their actions differ. FLAG_CANCEL_CURRENT
                // replaces a matching older PendingIntent so the new extras apply.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pendingIntentPrevSmall = PendingIntent.getForegroundService(context, appWidgetId + 1, configIntentPrevSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentMainSmall = PendingIntent.getForegroundService(context, appWidgetId, configIntentMainSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentNextSmall = PendingIntent.getForegroundService(context, appWidgetId + 2, configIntentNextSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentDaysReadings = PendingIntent.getForegroundService(context, appWidgetId + 3, configIntentDaysReadings, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentFullBible = PendingIntent.getForegroundService(context, appWidgetId + 3, configIntentFullBible, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntentPrevSmall = PendingIntent.getService(context, appWidgetId + 1, configIntentPrevSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentMainSmall = PendingIntent.getService(context, appWidgetId, configIntentMainSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentNextSmall = PendingIntent.getService(context, appWidgetId + 2, configIntentNextSmall, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentDaysReadings = PendingIntent.getService(context, appWidgetId + 3, configIntentDaysReadings, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentFullBible = PendingIntent.getService(context, appWidgetId + 3, configIntentFullBible, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                views.setOnClickPendingIntent(R.id.leftContent, pendingIntentPrevSmall);
                views.setOnClickPendingIntent(R.id.gospelText, pendingIntentMainSmall);
                views.setOnClickPendingIntent(R.id.rightContent, pendingIntentNextSmall);
                views.setOnClickPendingIntent(R.id.daysReadings, pendingIntentDaysReadings);
                views.setOnClickPendingIntent(R.id.bibleView, pendingIntentFullBible);

                Log.v(TAG, "Showing data: " + Widget_Main.currentDate + "----->" + Widget_Main.currentColor + "----->" + Widget_Main.currentVerse);

                // The colour name from the reading row picks the background: White, Green, Violet
                // and Red map to fixed values, and a null or empty name gives white. Any other
                // name leaves the layout's own background, because the RemoteViews are built
                // fresh.
                if (Widget_Main.currentColor != null && !Widget_Main.currentColor.isEmpty()) {

                    //Update layout colors
                    if (Widget_Main.currentColor.equals("White")) {
                        views.setInt(R.id.generalWrapper, "setBackgroundColor", Color.WHITE);
                    }

                    if (Widget_Main.currentColor.equals("Green")) {
                        views.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(90, 219, 87));
                    }

                    if (Widget_Main.currentColor.equals("Violet")) {
                        views.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(210, 40, 225));
                    }

                    if (Widget_Main.currentColor.equals("Red")) {
                        views.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(244, 42, 27));
                    }

                } else {
                    views.setInt(R.id.generalWrapper, "setBackgroundColor", Color.WHITE);
                }

                //Set the text
                views.setTextViewText(R.id.gospelDate, Widget_Main.currentDateFriendly);
                // Texts come from Widget_Main's static fields, so they show whatever setWidgetData
                // stored last. That can be an earlier reading if today's gospel row was not found.
                views.setTextViewText(R.id.gospelVerse, Widget_Main.currentVerse);
                views.setTextViewText(R.id.gospelText, Widget_Main.currentSermon);
                views.setTextViewText(R.id.daysReadings, getString(R.string.readings));
                views.setTextViewText(R.id.bibleView, getString(R.string.the_bible_cpdv));

                // Request the widget update
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Delegates to the static check in Service_GospelChecker, with this service as the context.
     */
    private boolean checkLocalData(){
        return Service_GospelChecker.checkLocalData(this);
    }

    private void setWidgetData(Context context) {

        // Loads today's calendar rows using the date string from Common.getMySQLDate and takes the
        // first row whose type equals the localized gospel label. Its fields are copied into
        // Widget_Main's statics and this instance's set* fields; with no matching row nothing is
        // assigned.
        Log.w(TAG, "Set data to be used on widget");

        DBAdapter dbAdapter = new DBAdapter(context);
        String todayDate = Common.getMySQLDate(System.currentTimeMillis());

        try {
            //Open the database
            dbAdapter.open();

            //Get today's readings
            Cursor myCursor = dbAdapter.getCalendarData(todayDate);

            // The loop reads rows in order and leaves through one of two breaks: on the first
            // gospel row, or when no rows remain. Each break closes the cursor first.
            if (myCursor.moveToFirst()) {
                do {

                    // Column positions are fixed: 0 id, 1 date, 3 type, 4 reading, 5 sermon and 6
                    // colour. Column 2 is not read.
                    String db_ID = myCursor.getString(0);
                    String db_Date = myCursor.getString(1);
                    String db_Type = myCursor.getString(3);
                    String db_Reading = myCursor.getString(4);
                    String db_Sermon = myCursor.getString(5);
                    String db_Color = myCursor.getString(6);

                    // The comparison is against a localized resource string, so a row matches only
                    // if its type column holds the gospel label in the app's current resource
                    // language.
                    if (db_Type.equals(context.getString(R.string.gospel))) {

                        Log.v(TAG, "Found data for widget");
                        Log.d(TAG, "today date mysql is " + todayDate + " and reading date is " + db_Date);
                        // db_Date is split on '-' into year, month and day. A value without three
                        // numeric parts throws, and the outer catch prints it before any widget
                        // field is assigned.
                        String[] dateParts = db_Date.split("-");
                        int yearcal = Integer.parseInt(dateParts[0]);
                        int monthcal = Integer.parseInt(dateParts[1]);
                        int datecal = Integer.parseInt(dateParts[2]);

                        Log.d(TAG, "Month received is " + monthcal);

                        Calendar cal = Calendar.getInstance();
                        // Calendar months start at 0, so month 3 from the string becomes 2. Hour
                        // and minute keep the current time, which the day-only format ignores.
                        cal.set(yearcal, monthcal - 1, datecal);
                        Date readingDate = new Date(cal.getTimeInMillis());
                        // The month abbreviation from "MMM" follows the locale read in onStartJob.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", locale);
                        String friendlyDate = sdf.format(readingDate);

                        Widget_Main.currentDate = db_Date;
                        Widget_Main.currentVerse = db_Reading;
                        Widget_Main.currentSermon = db_Sermon;
                        Widget_Main.currentId = db_ID;
                        Widget_Main.currentColor = db_Color;
                        Widget_Main.currentDateFriendly = friendlyDate;

                        //MESSAGING
                        setReadingId = db_ID;
                        setReadingDate = db_Date;
                        setReadingTitle = db_Reading;
                        setSermon = db_Sermon;

                        myCursor.close();

                        break;

                    } else {
                        // For a row that is not a gospel reading, the loop moves to the next row,
                        // or stops with the cursor closed when none remain.
                        if (!myCursor.moveToNext()) {
                            myCursor.close();
                            break;
                        }
                    }

                } while (true);
            } else {
                // Today has no rows at all, so the widget fields keep whatever values they held
                // before.
                Log.e(TAG, "no data, MAJOR ERROR!!");
                myCursor.close();
            }

            //Close the database
            dbAdapter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
