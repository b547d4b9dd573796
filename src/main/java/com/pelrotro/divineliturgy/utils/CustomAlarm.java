/*
 * Runs on each alarm broadcast and re-arms itself about every half hour, so it acts as the app's
 * periodic scheduler. Each firing books the next alarm through setAlarm. Inside the hour after the
 * saved alert time it runs processNotification, which posts today's Gospel reading at most once a
 * day through checkGospel. When enabled, it also shows a random verse once its interval has
 * passed, and it starts the Gospel checker and widget update services. State between firings lives
 * in preferences as millisecond strings ("nextAlarmTime", "latestGospelAlertTime",
 * "latestGospelDateMillis", "randomVerseTimeShown"), and the parsed alert time sits in static
 * fields. The private checks and checkGospel use msPreferences, appContext and db, so onReceive or
 * setAlarm must run first to set them.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CustomAlarm extends BroadcastReceiver {

    private static final String TAG = "CustomAlarm";
    /**
     * Defaults to 08:00 until "savedAlertTime" parses. The fields are static, so the last parsed
     * value carries over to later receiver instances in the same process and stays when the
     * preference is empty or malformed.
     */
    private static int alertHour = 8, alertMinute;
    /**
     * Hold the preference strings read by processNotification for the once-per-day and
     * once-per-hour checks.
     */
    static String latestGospelAlertTime = "0", latestGospelDateMillis;
    /**
     * Start of today (hour and minute zeroed), set by processNotification and saved by checkGospel
     * as the day of the last Gospel notice.
     */
    static long timeToday;
    ConnectionDetector cd;
    /**
     * Static and shared by every instance; onReceive replaces it on each firing, while setAlarm
     * only creates it when absent.
     */
    static DBAdapter db;
    private MySharedPreferences msPreferences;
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w(TAG, "Alarm has gone off! onReceive method");
        appContext = context;
        cd = new ConnectionDetector(appContext);
        db = new DBAdapter(appContext);

        msPreferences = new MySharedPreferences(appContext);
        // Expected as "hour:minute", e.g. "6:05" gives alertHour 6 and alertMinute 5.
        String customAlarmTime = msPreferences.getSharedPreferences().getString("savedAlertTime", "");

        if (!TextUtils.isEmpty(customAlarmTime))
            try {
                // A value without a colon makes parts[1] throw, and a non-number makes parseInt
                // throw; the catch then keeps the previous alert time.
                String[] parts = customAlarmTime.split(Pattern.quote(":"));
                String hour = parts[0], minute = parts[1];
                alertHour = Integer.parseInt(hour);
                alertMinute = Integer.parseInt(minute);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The partial wake lock keeps the CPU running while the services are started, and its
        // 15-second timeout frees it even if the release at the end is never reached.
        PowerManager.WakeLock wl = null;
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LITCAL:Alarm");
            wl.acquire(15000);
        }

        // Re-arming comes before the rest of the work, so the next firing is booked first.
        setAlarm(context);

        //Only execute in the desired time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        Log.w(TAG, "Compare hour: " + cal.get(Calendar.HOUR_OF_DAY) + " vs " + alertHour + " and minute: " + cal.get(Calendar.MINUTE) + " vs: " + alertMinute);
        // Matches in the hour from the alert time on (up to midnight), longer than the half hour
        // between firings. For an alert at 08:45, this is 08:45 to 09:44. Repeats inside that
        // window are held back by processNotification.
        int minutesSinceAlert = (cal.get(Calendar.HOUR_OF_DAY) - alertHour) * 60 + cal.get(Calendar.MINUTE) - alertMinute;
        // Example: alert 08:45, now 09:10 gives (9-8)*60+10-45 = 25, which is inside the window;
        // now 08:30 gives -15, so nothing is posted.
        if ((minutesSinceAlert >= 0) && (minutesSinceAlert < 60))
            processNotification();

        //show random verses
        if (msPreferences.getSharedPreferences().getBoolean("showRandomVerses", false))
            checkShowRandomVerse();

        //process updates for sticky notice
        Intent gospelUpdateService = new Intent(appContext, Service_GospelChecker.class);
        // From Android O on, startService from the background throws IllegalStateException, so the
        // service is only started while the app is in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Common.isAppInForeground(appContext))
                appContext.startService(gospelUpdateService);
        } else
            appContext.startService(gospelUpdateService);

        //update widget
        ComponentName thisWidget = new ComponentName(appContext, Widget_Main.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        // Ids of every placed Widget_Main instance go to the service, so all of them are
        // refreshed.
        int[] widgetAppIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateService = new Intent(appContext, Service_UpdateWidget.class);
        updateService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetAppIds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Common.isAppInForeground(appContext))
                appContext.startService(updateService);
        } else
            appContext.startService(updateService);

        if (wl != null) wl.release();
    }

    //set the alarm to run at specific times
    public void setAlarm(Context context) {

        Log.e(TAG, "Start of setAlarm method");
        appContext = context;

        if (db == null) db = new DBAdapter(appContext);
        if (cd == null) cd = new ConnectionDetector(appContext);

        msPreferences = new MySharedPreferences(appContext);
        String customAlarmTime = msPreferences.getSharedPreferences().getString("savedAlertTime", "");

        if (!TextUtils.isEmpty(customAlarmTime))
            try {
                String[] parts = customAlarmTime.split(Pattern.quote(":"));
                String hour = parts[0], minute = parts[1];
                alertHour = Integer.parseInt(hour);
                alertMinute = Integer.parseInt(minute);
            } catch (Exception e) {
                e.printStackTrace();
            }

        //to check if alarm is already running
        Intent intent = new Intent(context, CustomAlarm.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null if there is
        // none. It matches the one built below only because the request code and intent are the
        // same.
        boolean alarmUp = PendingIntent.getBroadcast(context, Common.ALARM_REQUESTCODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;

        // The default "0" (epoch) counts as past, so the first call always books an alarm.
        String nextAlarmTime = msPreferences.getSharedPreferences().getString("nextAlarmTime", "0");
            Log.w(TAG, "Next alarm time: " + Common.getMySQLDateTime(Long.parseLong(nextAlarmTime)) + " vs now: " + Common.getMySQLDateTime(System.currentTimeMillis()) + ". Alarm up: " + alarmUp);
            Log.w(TAG, "Long - Next alarm time: " + nextAlarmTime + " vs now: " + System.currentTimeMillis() + ". is set to past: " + (Long.parseLong(nextAlarmTime) < System.currentTimeMillis()));

        // Example: the stored time is 10:00 and now is 10:02; even with a PendingIntent still
        // present, the past time forces a new booking.
        if ((!alarmUp) || (Long.parseLong(nextAlarmTime) < System.currentTimeMillis())) {
            Log.w(TAG, "No valid alarm. Next, set it");
            // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, and AlarmManager replaces any
            // alarm already set with an equal PendingIntent, so only one alarm stays pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Common.ALARM_REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            //set new time after half hour
            Calendar newAlarm = Calendar.getInstance();
            // Calendar is lenient, so a minute past 59 rolls over: 23:45 plus 30 becomes 00:15 on
            // the next day. Seconds keep their current value.
            newAlarm.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) + 30);

            if (alarm != null) {
                try {
                    // On Tiramisu and later, an exact alarm is used only when the permission check
                    // passes. Otherwise an inexact half-hour repeating alarm is set, which the
                    // system may batch. Older versions use setExactAndAllowWhileIdle, which also
                    // fires in Doze.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (alarm.canScheduleExactAlarms()) {
                            alarm.setExact(AlarmManager.RTC_WAKEUP, newAlarm.getTimeInMillis(), pendingIntent);
                        } else
                            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, newAlarm.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent); //every 30 minutes
                    } else {
                        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newAlarm.getTimeInMillis(), pendingIntent);
                    }
                } catch (Exception e) {
                    // A scheduling failure is only logged, and the time below is still stored.
                    e.printStackTrace();
                }
            }
            try {
                // This stored time is what the past-time test compares against on the next call.
                msPreferences.getMainEditor().putString("nextAlarmTime", String.valueOf(newAlarm.getTimeInMillis())).apply();

                Log.v(TAG, "Alarm has been set for: " + newAlarm.getTimeInMillis() + " which is equal to: " + Common.getMySQLDateTime(newAlarm.getTimeInMillis()) + " and time now is: " + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Log.w(TAG, "Alarm is ALREADY active.");
    }

    /**
     * Posts today's Gospel only when three conditions hold: the day of the last Gospel notice is
     * not today, more than an hour has passed since the last alert time if one is recorded, and
     * checkLocalData finds calendar rows for today. When all hold, it calls checkGospel.
     */
    private void processNotification() {

        Log.v(TAG, "Start of process Notification method");

        //time now and today at midnight
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute are zeroed, which gives a value on today's date near midnight for
        // the date comparison below.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        timeToday = c.getTimeInMillis();

        latestGospelDateMillis = msPreferences.getSharedPreferences().getString("latestGospelDateMillis", "0");
        latestGospelAlertTime = msPreferences.getSharedPreferences().getString("latestGospelAlertTime", "");

        Log.v(TAG, "LAST SAVED GOSPEL ALERT TIME: " + latestGospelAlertTime + " vs now: " + timeToday);

        if (!TextUtils.isEmpty(latestGospelAlertTime))
            Log.w(TAG, "Last Gospel time: " + Common.getMySQLDate(Long.parseLong(latestGospelAlertTime)) + " and today: " + Common.getMySQLDate(timeToday));

        // Compares dates, not instants. The default "0" is on 1970's date, so a first run always
        // continues.
        if (!(Common.getMySQLDate(Long.parseLong(latestGospelDateMillis)).equals(Common.getMySQLDate(timeToday)))) {
            if (!(TextUtils.isEmpty(latestGospelAlertTime))) {

                //check DB if data exist //if no, display
                Log.w(TAG, "DIFFERENCE IN ALERT TIME MORE THAN HOUR? " + (((System.currentTimeMillis() - Long.parseLong(latestGospelAlertTime)) > (60 * (60 * 1000))) ? true : false));
                // 60 * 60 * 1000 = 3,600,000 ms. Example: a last alert 50 minutes ago gives
                // 3,000,000, which is not greater, so no notice is posted.
                if (((System.currentTimeMillis() - Long.parseLong(latestGospelAlertTime)) > (60 * (60 * 1000)))) { //more than one hour
                    if (checkLocalData()) //check local DB
                        checkGospel(appContext);
                    else Log.e(TAG, "No local data");
                } else Log.e(TAG, "A Gospel notice was shown within the hour");
            } else { //no alert displayed today
                //check DB if data exist //if no, display
                if (checkLocalData()) { //check local DB
                    checkGospel(appContext);
                } else Log.e(TAG, "No alert shown. No local data");
            }
        } else Log.e(TAG, "A Gospel notice was shown within the current day");
    }

    /**
     * Shows one random verse when more than "randomVersesInterval" hours have passed since
     * "randomVerseTimeShown". It stamps the time first, then delivers the verse by one of three
     * routes, chosen by Android version and whether the app is in the foreground.
     */
    private void checkShowRandomVerse() {

        Log.v(TAG, "Start of check random verse method");

        String savedRandomVerseTime = msPreferences.getSharedPreferences().getString("randomVerseTimeShown", "0");

        // Example: an interval of 3 gives 3 * 3,600,000 = 10,800,000 ms. The 1000L makes the
        // product long, so large hour counts do not overflow int.
        long randomVerseInterval = msPreferences.getSharedPreferences().getInt("randomVersesInterval", 1) * (60 * (60 * 1000L)); //interval in hours
        Log.v(TAG, "LAST SAVED VERSES ALERT TIME: " + Common.getMySQLDateTime(Long.parseLong(savedRandomVerseTime)));

        // The default "0" makes the first check pass.
        if (((System.currentTimeMillis() - Long.parseLong(savedRandomVerseTime)) > randomVerseInterval)) { //more than interval chosen

            //get verse to show
            DataObject_Verse randomVerse = checkPhrasesData();
            if (randomVerse != null) {
                // commit writes the stamp synchronously before delivery, so the next firing within
                // the interval skips even if delivery fails.
                msPreferences.getMainEditor().putString("randomVerseTimeShown", String.valueOf(System.currentTimeMillis())).commit();

                Intent randomVerseIntent = new Intent(appContext, Activity_Random_Verses.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context,
                // and with CLEAR_TASK any existing task of that activity is cleared first.
                randomVerseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                randomVerseIntent.putExtra("_id", randomVerse.getText("_id"));
                randomVerseIntent.putExtra("phText", randomVerse.getText("phText"));
                randomVerseIntent.putExtra("phSource", randomVerse.getText("phSource"));
                randomVerseIntent.putExtra("phFavourite", randomVerse.getText("phFavourite"));
                randomVerseIntent.putExtra("phTags", randomVerse.getText("phTags"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!Common.isAppInForeground(appContext)) {
                        Log.v(TAG, "Notify via Job Service");

                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("service", "Notification");
                        bundle.putString("noticeType", "randomVerse");
                        bundle.putString("stickyType", "nonsticky");
                        bundle.putString("id", randomVerse.getText("_id"));
                        bundle.putString("title", randomVerse.getText("phText"));
                        bundle.putString("source", randomVerse.getText("phSource"));
                        // "text" carries the tags and "date" carries the verse's previous shown
                        // time, which checkPhrasesData read before overwriting it.
                        bundle.putString("text", randomVerse.getText("phTags"));
                        bundle.putString("date", randomVerse.getText("phLastShownTime"));
                        bundle.putString("isFavourite", randomVerse.getText("phFavourite"));

                        ComponentName serviceName = new ComponentName(appContext, JobSchedulerService.class);
                        // Job id 1, apart from the 0 of checkGospel and CustomFCMService: scheduling
                        // the same id replaces a job still pending.
                        JobInfo.Builder builder = new JobInfo.Builder(1, serviceName);
                        // The job runs between 1 and 60 seconds after scheduling.
                        builder.setMinimumLatency(1000);
                        builder.setOverrideDeadline(60000);
                        builder.setExtras(bundle);

                        JobScheduler tm = appContext.getSystemService(JobScheduler.class);
                        if (tm != null)
                            tm.schedule(builder.build());
                        else
                            Log.e(TAG, "Job Scheduler is null");
                    } else {
                        appContext.startActivity(randomVerseIntent);
                        Log.w(TAG, "Started random verse activity");
                    }
                } else if (Common.isAppInForeground(appContext)) {
                    appContext.startActivity(randomVerseIntent);
                    Log.w(TAG, "Started random verse activity");
                } else {
                    Log.w(TAG, "App is in background. To show notification only");

                    Log.v(TAG, "Notify via Notice Service");
                    // Before Android O the background route posts through NotifierService with
                    // noticeType "newMessage", passing only the text and the source.
                    Intent noticeService = new Intent(appContext, NotifierService.class);
                    noticeService.putExtra("noticeType", "newMessage");
                    noticeService.putExtra("stickyType", "nonsticky");
                    noticeService.putExtra("title", randomVerse.getText("phText"));
                    noticeService.putExtra("source", randomVerse.getText("phSource"));
                    appContext.startService(noticeService);
                }
            } else Log.e(TAG, "No local data");
        } else Log.e(TAG, "A random verse was shown within the interval");
    }

    /**
     * Returns true when the calendar query for today's date string returns at least one row. It
     * returns false when there are no rows or when any step throws.
     */
    public boolean checkLocalData() {

        Log.v(TAG, "Start of checkLocalData");

        boolean localDataExists = false;
        try {
            db.open();

            Cursor calendarData = db.getCalendarData(Common.getMySQLDate(System.currentTimeMillis()));
            localDataExists = calendarData.moveToFirst();

            calendarData.close();
            db.close();

            return localDataExists;
        } catch (Exception e) {
            e.printStackTrace();

            return localDataExists;
        }
    }

    /**
     * Takes the first row of getPhrases(0) and stamps its phLastShownTime with now. It returns
     * that verse still holding its previous time, or null when there are no rows or an exception
     * occurs.
     */
    public DataObject_Verse checkPhrasesData() {

        Log.v(TAG, "Start of check phrases data");

        String phText, phSource, phId, phLastShownTime, phTags, phFavourite;
        DataObject_Verse verse = null;

        try {
            //Open the database and query
            db.open();
            Cursor phrasesData = db.getPhrases(0);

            //check if there are any records available
            if (phrasesData.moveToFirst()) {
                phText = phrasesData.getString(phrasesData.getColumnIndexOrThrow("phText"));
                phSource = phrasesData.getString(phrasesData.getColumnIndexOrThrow("phSource"));
                phId = phrasesData.getString(phrasesData.getColumnIndexOrThrow("_id"));
                phLastShownTime = phrasesData.getString(phrasesData.getColumnIndexOrThrow("phLastShownTime"));
                phTags = phrasesData.getString(phrasesData.getColumnIndexOrThrow("phTags"));
                phFavourite = phrasesData.getString(phrasesData.getColumnIndexOrThrow("phFavourite"));

                //record when the phrase was shown
                db.updatePhrase("phLastShownTime", phId, String.valueOf(System.currentTimeMillis()));
                // The constructor takes id, text, source, tags, last shown time and favourite, in
                // that order.
                verse = new DataObject_Verse(phId, phText, phSource, phTags, phLastShownTime, phFavourite);
            }
            //close and return object for view
            phrasesData.close();
            db.close();

            return verse;
        } catch (Exception e) {
            e.printStackTrace();

            return verse;
        }
    }

    /**
     * Scans today's calendar rows and delivers only the first one whose category is one of the six
     * Gospel labels. On Android O and later in the background it schedules job 0 through
     * JobSchedulerService; otherwise it starts NotifierService. Rows for today with no Gospel
     * category post nothing.
     */
    public void checkGospel(Context context) {

        String gTypeGospel = "Gospel";
        String gTypeEvangelie = "Evangelie";
        String gTypeEvangelio = "Evangelio";
        String gTypeEvangelho = "Evangelho";
        String gTypeVangelo = "Vangelo";
        String gTypeInjili = "Injili";

        String calendarReadingDate = "";
        String readingDateMySQL = "";
        try {
            db.open();

            readingDateMySQL = Common.getMySQLDate(System.currentTimeMillis());
            // Removes every whitespace character from the date string before it is used as the
            // query key.
            readingDateMySQL = readingDateMySQL.trim().replaceAll("\\s", "");

            calendarReadingDate = readingDateMySQL;

            Log.d(TAG, "To get calendar data from db using date::::" + calendarReadingDate.trim());
            Cursor calendarData = db.getCalendarData(calendarReadingDate);

            //check if there are any records available
            if (calendarData.moveToFirst()) {
                String _id, readingDate, readingDateCategory, readingDateBiblePassage, readingText;

                do {
                    _id = calendarData.getString(calendarData.getColumnIndexOrThrow("_id"));
                    readingDate = calendarData.getString(calendarData.getColumnIndexOrThrow("readingDate"));
                    readingDateCategory = calendarData.getString(calendarData.getColumnIndexOrThrow("readingCategory"));
                    readingDateBiblePassage = calendarData.getString(calendarData.getColumnIndexOrThrow("readingVerses"));
                    readingText = calendarData.getString(calendarData.getColumnIndexOrThrow("readingText"));

                    // The comparison is exact and case-sensitive; a category such as "gospel" does
                    // not match.
                    if (readingDateCategory.equals(gTypeGospel) || readingDateCategory.equals(gTypeEvangelio) || readingDateCategory.equals(gTypeInjili) || readingDateCategory.equals(gTypeEvangelho) || readingDateCategory.equals(gTypeVangelo) || readingDateCategory.equals(gTypeEvangelie)) {

                        Log.d(TAG, "today date mysql is " + readingDateMySQL + " and reading date is " + readingDate);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Common.isAppInForeground(context)) {
                            Log.v(TAG, "Notify via Job Service");

                            PersistableBundle bundle = new PersistableBundle();
                            bundle.putString("service", "Notification");
                            bundle.putString("noticeType", "newMessage");
                            bundle.putString("stickyType", "nonsticky");
                            bundle.putString("id", _id);
                            bundle.putString("title", readingDateBiblePassage);
                            bundle.putString("text", readingText);
                            bundle.putString("date", readingDate);

                            ComponentName serviceName = new ComponentName(context, JobSchedulerService.class);
                            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
                            builder.setMinimumLatency(1000);
                            builder.setOverrideDeadline(60000);
                            builder.setExtras(bundle);

                            JobScheduler tm = context.getSystemService(JobScheduler.class);
                            if (tm != null)
                                tm.schedule(builder.build());
                            else
                                Log.e(TAG, "Job Scheduler is null");
                        } else {
                            Log.v(TAG, "Notify via Notice Service");
                            Intent noticeService = new Intent(context, NotifierService.class);
                            noticeService.putExtra("noticeType", "gospel");
                            noticeService.putExtra("stickyType", "nonsticky");
                            noticeService.putExtra("id", _id);
                            noticeService.putExtra("title", readingDateBiblePassage);
                            noticeService.putExtra("text", readingText);
                            noticeService.putExtra("date", readingDate);
                            context.startService(noticeService);

                            // Only this branch stores the alert time and timeToday, the keys that
                            // processNotification checks.
                            msPreferences.getMainEditor().putString("latestGospelAlertTime", String.valueOf(System.currentTimeMillis()));
                            msPreferences.getMainEditor().putString("latestGospelDateMillis", String.valueOf(timeToday));
                            msPreferences.getMainEditor().commit();
                        }

                        Log.w(TAG, "New alert time has been set to: " + System.currentTimeMillis());
                        // Stops at the first Gospel row, so at most one notice is posted per call.
                        break;
                    }
                } while (calendarData.moveToNext());

            } else Log.e(TAG, "No data, major error");

            //close and return object for view
            calendarData.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
