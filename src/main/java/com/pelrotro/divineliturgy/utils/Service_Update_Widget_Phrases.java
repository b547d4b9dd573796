/*
 * Runs as a short-lived started service that refreshes the phrases home-screen widgets and handles
 * their two taps. Each start applies the saved language. A text tap then opens the phrase
 * activity; any other start loads the next stored phrase into the static fields of Widget_Phrases
 * and redraws the widgets with it. drawWidgets and setData share that static phrase state with
 * Widget_Phrases. drawWidgets also wires each widget's taps back to this service as pending
 * intents, so every tap starts this same path again, and the service stops itself at the end of
 * each start.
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.components.Widget_Phrases;

import java.util.Locale;
import java.util.Objects;

public class Service_Update_Widget_Phrases extends Service {

    private final static String TAG = "PhrasesWidgetService";

    /**
     * Static, so it is shared by all instances and the static helpers; checkLocalData creates it
     * from the application context when no start has set it yet.
     */
    private static DBAdapter db;
    Context appContext;
    ConnectionDetector connectionDetector;

    /**
     * Returns null, so the service cannot be bound and runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "Called and started");

        this.appContext = getApplicationContext();

        CustomAlarm alarm = new CustomAlarm();

        // The alarm is scheduled only when at least one phrase is stored locally.
        if(checkLocalData(appContext)) {
            alarm.setAlarm(Service_Update_Widget_Phrases.this);
        }

        // A null intent skips all widget work, including the foreground call, and the service just
        // stops.
        if(intent != null) {
            if(intent.getAction() != null) {
                Log.w(TAG, "Action in intent is: " + intent.getAction());
            }

            // From Android O the widget taps start this service through getForegroundService, and
            // such a service must call startForeground soon after starting, so the notification is
            // posted before any database work.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NotifierService.NOTIFICATION_CODE_ONGOING, buildForegroundNotification(appContext.getString(R.string.setting_up)));
            }

            MySharedPreferences localCache = new MySharedPreferences(appContext);
            String myLanguage;
            SharedPreferences preferences = localCache.getSharedPreferences();
            myLanguage = Objects.requireNonNull(preferences.getString("chosenLanguage", "en"));
            Locale myLocale = new Locale(myLanguage);
            Locale.setDefault(myLocale);
            Configuration configuration = new Configuration();
            configuration.setLocale(myLocale);
            // Updating the base context's resources makes getString calls on this service resolve
            // in the chosen language rather than the device's; "en" is used when no language was
            // saved.
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

            connectionDetector = new ConnectionDetector(getApplicationContext());
            // Replaces the shared adapter on every start, so later checkLocalData calls reuse this
            // one.
            db = new DBAdapter(getApplicationContext());

            // A text tap opens the full phrase in Activity_Random_Verses instead of changing the
            // widget.
            if ("com.pelrotro.divineliturgy.TEXT_CLICKED".equals(intent.getAction())) {
                Intent widgetIntent = null;

                // The static fields hold the phrase the widget was last drawn with, so they are
                // preferred; the extras copied into the pending intent are the fallback when
                // currentId is empty.
                if(!TextUtils.isEmpty(Widget_Phrases.currentId)) {
                    // from the phrase currently shown in the widget
                    widgetIntent = new Intent(appContext, Activity_Random_Verses.class);
                    widgetIntent.putExtra("appPackageName", getPackageName());
                    widgetIntent.putExtra("phText", Widget_Phrases.currentPhrase);
                    widgetIntent.putExtra("phSource", Widget_Phrases.currentPhSource);
                    widgetIntent.putExtra("phTags", Widget_Phrases.currentPhTags);
                    widgetIntent.putExtra("_id", Widget_Phrases.currentId);
                    widgetIntent.putExtra("phFavourite", Widget_Phrases.isFavourite);
                }else {
                    // from the intent extras
                    String phraseId = intent.getStringExtra("_id");
                    if(!TextUtils.isEmpty(phraseId)) {
                        widgetIntent = new Intent(appContext, Activity_Random_Verses.class);
                        widgetIntent.putExtra("appPackageName", getPackageName());
                        widgetIntent.putExtra("phText", intent.getStringExtra("phText"));
                        widgetIntent.putExtra("phSource", intent.getStringExtra("phSource"));
                        widgetIntent.putExtra("phTags", intent.getStringExtra("phTags"));
                        widgetIntent.putExtra("_id", phraseId);
                        widgetIntent.putExtra("phFavourite", intent.getStringExtra("phFavourite"));
                        // Storing the id sends the next text tap down the static-field branch;
                        // only currentId is restored, not the text, source or tags.
                        Widget_Phrases.currentId = phraseId;
                    }else {
                        // Neither source has an id, so no activity is started and the user is
                        // asked to tap again.
                        Toast.makeText(Service_Update_Widget_Phrases.this, getString(R.string.please_retry), Toast.LENGTH_SHORT).show();
                    }
                }

                if (widgetIntent != null) {
                    widgetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than an activity; CLEAR_TOP brings an existing instance
                    // forward instead of stacking another above it.
                    widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.v(TAG, "Sending data to on charge activity");
                    appContext.startActivity(widgetIntent);
                }
            }else if ("com.pelrotro.divineliturgy.PREV_BUTTON_CLICKED".equals(intent.getAction())) {
                Log.d(TAG, "Click on random verses button");
                // drawWidgets below loads the next phrase.
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

            // Uses the ids the sender listed; otherwise every placed Widget_Phrases widget is
            // redrawn. Tap intents carry a single widgetId extra, not this array, so a button tap
            // redraws all widgets.
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (widgetIds != null) {
                Log.v(TAG, "From Intent: "+widgetIds.length);
            }else {
                widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, Widget_Phrases.class));
                Log.v(TAG, "Direct: "+widgetIds.length);
            }

            // A text tap only opens the phrase shown, so the widgets keep it.
            if (!"com.pelrotro.divineliturgy.TEXT_CLICKED".equals(intent.getAction())) {
                drawWidgets(appContext, appWidgetManager, widgetIds);
            }
        }
        // The work above is synchronous, so stopping here means the service never stays running
        // between taps.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Draws every given phrases widget with the next phrase and its two taps. The job service calls
     * it too, when the app is in the background and this service may not start.
     */
    static void drawWidgets(Context appContext, AppWidgetManager appWidgetManager, int[] widgetIds) {
        // With an empty array nothing is loaded or drawn, because setData is reached only on the
        // first pass.
        for(int i=0; i<widgetIds.length; i++) {
            int widgetId = widgetIds[i];

            // The next phrase is loaded and stamped as shown once, on the first pass; every
            // widget shows it.
            if(i == 0) setData(appContext);

            // updateAppWidget replaces the widget's whole view with this fresh RemoteViews, so
            // every text and click handler must be set again each time.
            RemoteViews remoteView = new RemoteViews(appContext.getPackageName(), R.layout.widget_layout_phrases);

            Intent tapTextIntent = new Intent(appContext, Service_Update_Widget_Phrases.class);
            Intent tapPrevIntent = new Intent(appContext, Service_Update_Widget_Phrases.class);

            tapTextIntent.setAction("com.pelrotro.divineliturgy.TEXT_CLICKED");
            tapPrevIntent.setAction("com.pelrotro.divineliturgy.PREV_BUTTON_CLICKED");

            tapTextIntent.putExtra("widgetId", widgetId);
            tapPrevIntent.putExtra("widgetId", widgetId);

            // The text tap carries a copy of the phrase shown now, so onStartCommand can still
            // open it if the static fields are empty when the tap arrives.
            tapTextIntent.putExtra("_id", Widget_Phrases.currentId);
            tapTextIntent.putExtra("phText", Widget_Phrases.currentPhrase);
            tapTextIntent.putExtra("phSource", Widget_Phrases.currentPhSource);
            tapTextIntent.putExtra("phTags", Widget_Phrases.currentPhTags);
            tapTextIntent.putExtra("phFavourite", Widget_Phrases.isFavourite);

            PendingIntent onTapTextIntent;
            // Pending intents are matched by action and component, not extras, so the request code
            // keeps one widget's tap from reusing another's. From O, FLAG_UPDATE_CURRENT keeps the
            // existing pending intent but swaps in these extras, and FLAG_IMMUTABLE stops the
            // widget host from changing them. Before O, FLAG_CANCEL_CURRENT cancels the old one
            // and makes a new one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                onTapTextIntent = PendingIntent.getForegroundService(appContext, widgetId, tapTextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                onTapTextIntent = PendingIntent.getService(appContext, widgetId, tapTextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            PendingIntent onTapPrevIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Adding 2 gives the button a request code unlike its own widget's text code; for
                // example, widget 7 uses 7 for the text and 9 for the button. The two intents also
                // differ by action.
                onTapPrevIntent = PendingIntent.getForegroundService(appContext, widgetId+2, tapPrevIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                onTapPrevIntent = PendingIntent.getService(appContext, widgetId+2, tapPrevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            remoteView.setOnClickPendingIntent(R.id.randomPhraseText, onTapTextIntent);
            remoteView.setOnClickPendingIntent(R.id.randomVerse, onTapPrevIntent);

            Log.v(TAG, "Showing data: "+Widget_Phrases.currentPhrase);

            String phrase = Widget_Phrases.currentPhrase;
            // Phrases longer than 80 characters are cut to their first 80, so a 120-character
            // phrase shows characters 0 to 79 and the full text is reached by tapping. A null or
            // empty phrase is passed through as is.
            if(!TextUtils.isEmpty(Widget_Phrases.currentPhrase) && Widget_Phrases.currentPhrase.length() > 80) {
                phrase = phrase.substring(0, 80);
            }
            remoteView.setTextViewText(R.id.randomPhraseText, phrase);
            remoteView.setTextViewText(R.id.instruction, appContext.getString(R.string.tap_to_view_full));

            // Pushes this view to this widget only.
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
    }

    /**
     * Returns true when getPhrases(0) yields at least one row. Any exception, such as a failed
     * open, is printed and yields false, so callers treat it like an empty table.
     */
    public static boolean checkLocalData(Context context) {
        Log.d(TAG, "Check local data");

        boolean checkCursor = false;
            try {
                if(db == null)db = new DBAdapter(context.getApplicationContext());
                db.open();
                Cursor phrases = db.getPhrases(0);
                checkCursor = phrases.moveToFirst();

                phrases.close();
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        return checkCursor;
    }

    // loads the next phrase into the widget state and marks it as shown
    public static void setData(Context context) {
        // checkLocalData opens and closes its own adapter first, so this path queries twice. The
        // read itself goes through Common.db; if that is null, the exception is caught and
        // printed, and the widget keeps its previous phrase.
        if(checkLocalData(context)) {
            try {
                Common.db.open();
                Cursor phrases = Common.db.getPhrases(0);
                Log.d(TAG, "Got phrases cursor of size: "+phrases.getCount());
                if(phrases.moveToFirst()) {
                    // Only the first row is used. A missing column throws after the fields before
                    // it were already overwritten.
                    Widget_Phrases.currentId = phrases.getString(phrases.getColumnIndexOrThrow("_id"));
                    Widget_Phrases.currentPhrase = phrases.getString(phrases.getColumnIndexOrThrow("phText"));
                    Widget_Phrases.currentPhSource = phrases.getString(phrases.getColumnIndexOrThrow("phSource"));
                    Widget_Phrases.currentPhTags = phrases.getString(phrases.getColumnIndexOrThrow("phTags"));
                    Widget_Phrases.isFavourite = phrases.getString(phrases.getColumnIndexOrThrow("phFavourite"));

                    // Stamps the chosen phrase with the current time in milliseconds, stored as a
                    // string, before any widget displays it.
                    Common.db.updatePhrase("phLastShownTime", Widget_Phrases.currentId, String.valueOf(System.currentTimeMillis()));
                }
                phrases.close();
                Common.db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Reached when no phrase is stored or the check failed; the static phrase fields keep
            // their previous values.
            Toast.makeText(context, "Set up!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from Android O on, where NotificationChannel exists. Creating a channel whose id
     * is already registered adds no second channel, so calling this on every start keeps one
     * channel.
     */
    private Notification buildForegroundNotification(String message) {
        String NOTIFICATION_CHANNEL_ID = "4566";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "WidgetUpdateChannel", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        // setChannelId ties the notification to the low-importance channel above, which posts it
        // without sound.
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder
                .setOngoing(true)
                .setContentTitle(getString(R.string.please_wait))
                .setContentText(message)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(getString(R.string.please_wait));

        return notificationBuilder.build();
    }

}
