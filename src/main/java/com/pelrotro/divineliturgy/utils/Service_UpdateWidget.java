/*
 * Redraws every home-screen widget of Widget_Main with one day's Gospel reading from the local
 * database, and answers taps on the widget. Each start first works out the day to show: today by
 * default, or one day before or after the last shown date for the previous and next buttons. Taps
 * on the text, readings or Bible areas open Activity_Main instead. It then redraws each widget
 * with new click PendingIntents that start this same service again with an action. State lives in
 * static fields shared with setData and with Widget_Main's static current* fields, and
 * onStartCommand must assign appContext, locale, db and dateMySqlMode before setData runs.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Service_UpdateWidget extends Service {

    /**
     * Shared by checkLocalData and the static setData; each of them opens and closes it around one
     * query.
     */
    private static DBAdapter db;
    /**
     * Day to query, in yyyy-MM-dd form as built by createMySQLDate; setData and checkLocalData
     * both read it.
     */
    private static String dateMySqlMode = "";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private static final String TAG = "widgetService";
    /**
     * Copy of the last loaded Gospel row, put as extras on the text-tap intent so that a later tap
     * can still find the reading.
     */
    private static String setReadingId;
    private static String setReadingDate;
    private static String setReadingTitle;
    private static String setSermon;
    /**
     * Assigned at the start of onStartCommand; the static setData needs it for the localized
     * Gospel type label.
     */
    private static Context appContext;
    private static Locale locale;
    /**
     * Time in millis of the Gospel date last loaded by setData.
     */
    static long currentGospelDate;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Called and started");
        appContext = getApplicationContext();
        CustomAlarm alarm = new CustomAlarm();
        // Starts from today: the alarm is set when today's readings are stored. PREV/NEXT
        // overwrite this below, and setData then loads whichever day it holds.
        dateMySqlMode = createMySQLDate(System.currentTimeMillis());
        if (checkLocalData()) {
            alarm.setAlarm(Service_UpdateWidget.this);
        }
        if (intent != null) {
            if (intent.getAction() != null) {
                Log.w(TAG, "Action in intent is: " + intent.getAction());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The click PendingIntents below use getForegroundService on this API level, so
                // the service must enter the foreground promptly once started.
                startForeground(NotifierService.NOTIFICATION_CODE_ONGOING, buildForegroundNotification(appContext.getString(R.string.setting_up)));
            }

            // The language comes from the chosenLanguage preference, "en" when unset;
            // requireNonNull throws if the stored value itself is null.
            locale = new Locale(Objects.requireNonNull(new MySharedPreferences(appContext).getSharedPreferences().getString("chosenLanguage", "en")));
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            // Pushes the chosen locale into this service's resources, so its own getString calls
            // for the labels and the notification come back in that language.
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

            cd = new ConnectionDetector(getApplicationContext());
            isInternetPresent = cd.isConnectingToInternet();
            db = new DBAdapter(getApplicationContext());
            // The text tap prefers the reading held in Widget_Main's statics. It falls back to the
            // extras put on the text intent when those statics are empty, for example after the
            // process restarted.
            if ("com.pelrotro.divineliturgy.TEXT_CLICKED".equals(intent.getAction())) {

                Intent logoIntent;
                if (!TextUtils.isEmpty(Widget_Main.currentId)) {
                    logoIntent = new Intent(appContext, Activity_Main.class);
                    logoIntent.putExtra("showView", "singlecal");
                    logoIntent.putExtra("readid", Widget_Main.currentId);
                    logoIntent.putExtra("readtitle", Widget_Main.currentVerse);
                    logoIntent.putExtra("readtext", Widget_Main.currentSermon);
                    logoIntent.putExtra("readdate", Widget_Main.currentDate);
                    logoIntent.putExtra("category", "calendar");
                    logoIntent.putExtra("origin", "widget");
                } else {
                    String currentId = intent.getStringExtra("readingId");
                    if (!TextUtils.isEmpty(currentId)) {
                        String currentDate = intent.getStringExtra("readingDate");
                        String currentVerse = intent.getStringExtra("readingVerses");
                        String currentSermon = intent.getStringExtra("readingText");

                        logoIntent = new Intent(appContext, Activity_Main.class);
                        logoIntent.putExtra("showView", "singlecal");
                        logoIntent.putExtra("readid", currentId);
                        logoIntent.putExtra("readtitle", currentVerse);
                        logoIntent.putExtra("readtext", currentSermon);
                        logoIntent.putExtra("readdate", currentDate);
                        logoIntent.putExtra("category", "calendar");

                        // Restores the static id so that later taps in this process take the first
                        // branch.
                        Widget_Main.currentId = currentId;
                    } else {
                        // With no reading known at all, the main activity opens with no extras.
                        logoIntent = new Intent(appContext, Activity_Main.class);
                    }
                }


                // NEW_TASK is required when an activity is started from a service context rather
                // than from an activity.
                logoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Log.v(TAG, "Sending data for date " + Widget_Main.currentDate);
                appContext.startActivity(logoIntent);
            } else if ("com.pelrotro.divineliturgy.PREV_BUTTON_CLICKED".equals(intent.getAction())) {

                // Steps from the date last shown by the widget, not from today; only when no date
                // was ever shown does the today value from above serve as base.
                String baseDate = TextUtils.isEmpty(Widget_Main.currentDate) ? dateMySqlMode : Widget_Main.currentDate;

                // Expects yyyy-MM-dd. The month is 1-based here but 0-based in Calendar, so "03"
                // becomes index 2. A day of "01" minus one day rolls into the last day of the
                // previous month, because the date is rebuilt from millis.
                String[] dateToConvert = baseDate.split("-");
                int y = Integer.parseInt(dateToConvert[0]);
                int m = Integer.parseInt(dateToConvert[1]);
                int d = Integer.parseInt(dateToConvert[2]);

                Calendar calendar = Calendar.getInstance();
                calendar.set(y, m - 1, d);

                long newDate = calendar.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;
                dateMySqlMode = createMySQLDate(newDate);
            } else if ("com.pelrotro.divineliturgy.NEXT_BUTTON_CLICKED".equals(intent.getAction())) {

                // Same parsing as the previous button, but adding one day, so the last day of a
                // month rolls into day 01 of the next month.
                String baseDate = TextUtils.isEmpty(Widget_Main.currentDate) ? dateMySqlMode : Widget_Main.currentDate;

                String[] dateToConvert = baseDate.split("-");
                int y = Integer.parseInt(dateToConvert[0]);
                int m = Integer.parseInt(dateToConvert[1]);
                int d = Integer.parseInt(dateToConvert[2]);

                Calendar calendar = Calendar.getInstance();
                calendar.set(y, m - 1, d);

                long newDate = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;

                dateMySqlMode = createMySQLDate(newDate);
            } else if ("com.pelrotro.divineliturgy.READINGS_CLICKED".equals(intent.getAction())) {
                Intent iDaysReadings = new Intent(appContext, Activity_Main.class);
                if (!TextUtils.isEmpty(Widget_Main.currentId)) {
                    iDaysReadings.putExtra("readdate", Widget_Main.currentDate);
                } else if (!TextUtils.isEmpty(intent.getStringExtra("readingDate"))) {
                    iDaysReadings.putExtra("readdate", intent.getStringExtra("readingDate"));
                }

                iDaysReadings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                iDaysReadings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(iDaysReadings);
            } else if ("com.pelrotro.divineliturgy.BIBLE_VIEW_CLICKED".equals(intent.getAction())) {

                Intent iBibleView = new Intent(appContext, Activity_Main.class);
                iBibleView.putExtra("showView", "bibleView");
                iBibleView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                iBibleView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(iBibleView);
            }

            // Runs after every action, so a tap on the text, readings or Bible areas also redraws
            // the widgets, and since dateMySqlMode is then still today, they go back to today's
            // reading.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

            // The click intents built below carry only a widgetId extra, so taps fall through to
            // the lookup and update every placed widget.
            int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (allWidgetIds != null) {
                Log.v(TAG, "From Intent: " + allWidgetIds.length);
            } else {
                allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, Widget_Main.class));
                Log.v(TAG, "Direct: " + allWidgetIds.length);
            }

            for (int widgetId : allWidgetIds) {
                // When the day has no stored row, setData is skipped and the widget is drawn from
                // whatever Widget_Main's statics held before, while dateMySqlMode has already
                // moved.
                if (checkLocalData()) {
                    setData();
                } else {
                    Toast.makeText(appContext, "Set up!", Toast.LENGTH_SHORT).show();
                }

                // A fresh RemoteViews each pass, so every click handler and text is set again from
                // scratch.
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widget_layout);

                Intent previousIntent = new Intent(appContext, Service_UpdateWidget.class);
                Intent logoIntent = new Intent(appContext, Service_UpdateWidget.class);
                Intent nextIntent = new Intent(appContext, Service_UpdateWidget.class);
                Intent iDaysReadings = new Intent(appContext, Service_UpdateWidget.class);
                Intent iBibleView = new Intent(appContext, Service_UpdateWidget.class);

                previousIntent.setAction("com.pelrotro.divineliturgy.PREV_BUTTON_CLICKED");
                logoIntent.setAction("com.pelrotro.divineliturgy.TEXT_CLICKED");
                nextIntent.setAction("com.pelrotro.divineliturgy.NEXT_BUTTON_CLICKED");
                iDaysReadings.setAction("com.pelrotro.divineliturgy.READINGS_CLICKED");
                iBibleView.setAction("com.pelrotro.divineliturgy.BIBLE_VIEW_CLICKED");

                previousIntent.putExtra("widgetId", widgetId);
                logoIntent.putExtra("widgetId", widgetId);
                nextIntent.putExtra("widgetId", widgetId);
                iDaysReadings.putExtra("widgetId", widgetId);
                iBibleView.putExtra("widgetId", widgetId);

                // The reading loaded by setData rides on the text intent, which the text-tap
                // fallback above reads back.
                logoIntent.putExtra("readingId", setReadingId);
                logoIntent.putExtra("readingDate", setReadingDate);
                logoIntent.putExtra("readingVerses", setReadingTitle);
                logoIntent.putExtra("readingText", setSermon);

                PendingIntent prevPending;
                PendingIntent textPending;
                PendingIntent nextPending;
                PendingIntent readingsPending;
                PendingIntent biblePending;

                // Request codes offset from the widget id keep each button's PendingIntent apart.
                // FLAG_CANCEL_CURRENT replaces any earlier one so the new extras take effect, and
                // FLAG_IMMUTABLE keeps the sender from filling in the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    prevPending = PendingIntent.getForegroundService(appContext, widgetId + 1, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    textPending = PendingIntent.getForegroundService(appContext, widgetId, logoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nextPending = PendingIntent.getForegroundService(appContext, widgetId + 2, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    readingsPending = PendingIntent.getForegroundService(appContext, widgetId + 3, iDaysReadings, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    biblePending = PendingIntent.getForegroundService(appContext, widgetId + 3, iBibleView, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    prevPending = PendingIntent.getService(appContext, widgetId + 1, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    textPending = PendingIntent.getService(appContext, widgetId, logoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nextPending = PendingIntent.getService(appContext, widgetId + 2, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    readingsPending = PendingIntent.getService(appContext, widgetId + 3, iDaysReadings, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    biblePending = PendingIntent.getService(appContext, widgetId + 3, iBibleView, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                remoteViews.setOnClickPendingIntent(R.id.leftContent, prevPending);
                remoteViews.setOnClickPendingIntent(R.id.gospelText, textPending);
                remoteViews.setOnClickPendingIntent(R.id.rightContent, nextPending);
                remoteViews.setOnClickPendingIntent(R.id.daysReadings, readingsPending);
                remoteViews.setOnClickPendingIntent(R.id.bibleView, biblePending);

                Log.v(TAG, "Showing data: " + Widget_Main.currentDate + "----->" + Widget_Main.currentColor + "----->" + Widget_Main.currentVerse);
                // Maps the liturgical colour name to a background. A non-empty name other than
                // these four sets no colour, so the layout's own background stays.
                if (Widget_Main.currentColor != null && !Widget_Main.currentColor.isEmpty()) {
                    if (Widget_Main.currentColor.equals("White")) {
                        remoteViews.setInt(R.id.generalWrapper, "setBackgroundColor", Color.WHITE);
                    }
                    if (Widget_Main.currentColor.equals("Green")) {
                        remoteViews.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(90, 219, 87));
                    }
                    if (Widget_Main.currentColor.equals("Violet")) {
                        remoteViews.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(210, 40, 225));
                    }
                    if (Widget_Main.currentColor.equals("Red")) {
                        remoteViews.setInt(R.id.generalWrapper, "setBackgroundColor", Color.rgb(244, 42, 27));
                    }
                } else {
                    remoteViews.setInt(R.id.generalWrapper, "setBackgroundColor", Color.WHITE);
                }

                // Texts come from Widget_Main's statics, which setData fills, not from this
                // service's set* fields.
                remoteViews.setTextViewText(R.id.gospelDate, Widget_Main.currentDateFriendly);
                remoteViews.setTextViewText(R.id.gospelVerse, Widget_Main.currentVerse);
                remoteViews.setTextViewText(R.id.gospelText, Widget_Main.currentSermon);
                remoteViews.setTextViewText(R.id.daysReadings, getString(R.string.readings));
                remoteViews.setTextViewText(R.id.bibleView, getString(R.string.the_bible_cpdv));

                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }

        // All work runs synchronously inside this call, so the service stops itself as soon as the
        // widgets are pushed.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a zero-padded yyyy-MM-dd string in the device time zone. For example, month index 0
     * and day 5 give "-01-05" after the year. The same form is split again by the date buttons.
     */
    public String createMySQLDate(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int yearCal = calendar.get(Calendar.YEAR);
        String monthCal = String.valueOf((calendar.get(Calendar.MONTH) + 1));
        if (monthCal.length() == 1) {
            monthCal = "0" + monthCal;
        }
        String dayCal = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (dayCal.length() == 1) {
            dayCal = "0" + dayCal;
        }
        return yearCal + "-" + monthCal + "-" + dayCal;
    }

    /**
     * Reports whether the database holds at least one row for dateMySqlMode. Any exception,
     * including a failed open, yields false.
     */
    public boolean checkLocalData() {
        boolean status = false;
        try {
            // The first call in onStartCommand comes before db is assigned there, so it is created
            // here when still null.
            if (db == null) {
                db = new DBAdapter(getApplicationContext());
            }

            db.open();
            Cursor cur = db.getCalendarData(dateMySqlMode);
            status = cur.moveToFirst();
            cur.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Loads the first row of type Gospel for dateMySqlMode into Widget_Main's statics and into
     * this service's set* fields. It relies on db, appContext and locale from onStartCommand, and
     * any exception is only logged, which leaves earlier values in place.
     */
    public static void setData() {
        Log.w(TAG, "Set data to be used on widget");
        try {
            db.open();
            Cursor cur = db.getCalendarData(dateMySqlMode);
            // Rows are walked until one has the localized Gospel type. The first match wins, and
            // when none matches no field changes.
            if (cur.moveToFirst()) {
                while (true) {
                    String readingId = cur.getString(0);
                    String readingDate = cur.getString(1);
                    // Column 2 is skipped; the columns are read by position, so they depend on the
                    // order in which getCalendarData returns them.
                    String readingType = cur.getString(3);
                    String readingTitle = cur.getString(4);
                    String readingText = cur.getString(5);
                    String readingColor = cur.getString(6);

                    // The type is matched against the translated label, so the stored types must
                    // be in the same language as the chosen locale.
                    if (readingType.equals(appContext.getString(R.string.gospel))) {
                        Log.v("widgetService", "Found data for widget");
                        Log.d(TAG, "today date mysql is " + dateMySqlMode + " and reading date is " + readingDate);

                        String[] data = readingDate.split("-");
                        int y = Integer.parseInt(data[0]);
                        int m = Integer.parseInt(data[1]);
                        int d = Integer.parseInt(data[2]);
                        Log.d(TAG, "Month received is " + m);
                        Calendar cal = Calendar.getInstance();
                        // Rebuilds the stored date as a local Calendar day to get millis and a
                        // "MMM dd, yyyy" label in the chosen locale.
                        cal.set(y, m - 1, d);
                        currentGospelDate = cal.getTimeInMillis();
                        Date date = new Date(cal.getTimeInMillis());
                        String gospelDateReadable = new SimpleDateFormat("MMM dd, yyyy", locale).format(date);

                        Widget_Main.currentDate = readingDate;
                        Widget_Main.currentVerse = readingTitle;
                        Widget_Main.currentSermon = readingText;
                        Widget_Main.currentId = readingId;
                        Widget_Main.currentColor = readingColor;
                        Widget_Main.currentDateFriendly = gospelDateReadable;

                        setReadingId = readingId;
                        setReadingDate = readingDate;
                        setReadingTitle = readingTitle;
                        setSermon = readingText;
                        break;
                    }

                    if (!cur.moveToNext()) {
                        break;
                    }
                }
                cur.close();
            } else {
                Log.e(TAG, "no data, MAJOR ERROR!!");
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a quiet channel with low importance, no lights and no vibration, and an ongoing
     * notification that shows the given message. It is called only on API 26 and up, where
     * NotificationChannel exists; creating a channel id that already exists again does not make a
     * second one.
     */
    private Notification buildForegroundNotification(String message) {

        String id = "4565";

        String title = "WidgetUpdateChannel";
        NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);

        //define notification manager object
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        channel.enableLights(false);
        channel.enableVibration(false);

        if (nm != null) {
            nm.createNotificationChannel(channel);
        }

        // The channel is attached through setChannelId rather than through the builder's
        // constructor.
        Notification.Builder b = new Notification.Builder(this);

        b.setOngoing(true)
                .setContentTitle(getString(R.string.please_wait))
                .setContentText(message)
                .setChannelId(id)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(getString(R.string.please_wait));

        return (b.build());
    }

    /**
     * Started only through intents, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
