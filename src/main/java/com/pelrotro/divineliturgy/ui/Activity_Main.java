/*
 * Hosts the main screen: a navigation drawer, a toolbar whose action items are rebuilt from the
 * static MENU_REQUEST string, and one content frame into which each screen is swapped as a
 * fragment. onCreate fixes the order of start-up. The saved language is applied before the layout
 * is inflated. extraUISetup then creates the database and connectivity helpers and commits the
 * calendar fragment. Only after that are the launch extras, today's reading colour, the widget
 * services, the settings request and the ad button handled. Fragment arguments travel through
 * static bundles kept by saveBundleData and read back with getBundleData, and local broadcasts
 * carry update notices in and reload requests out.
 */
package com.pelrotro.divineliturgy.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.ui.components.Widget_Phrases;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.CustomDialog;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject;
import com.pelrotro.divineliturgy.utils.DataObject_Reading;
import com.pelrotro.divineliturgy.utils.DataSetup;
import com.pelrotro.divineliturgy.utils.ExceptionHandler;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.NavDrawerItem;
import com.pelrotro.divineliturgy.utils.NavDrawerListAdapter;
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;
import com.pelrotro.divineliturgy.utils.Service_Update_Widget_Phrases;
import com.pelrotro.divineliturgy.utils.Utility_HTTP_Volley;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Activity_Main extends AppCompatActivity {
    /**
     * Chooses which menu resource onPrepareOptionsMenu inflates. It is public and static, and
     * nothing in this class assigns it, so it stays "mainmenu" unless other code writes one of the
     * keys that switch handles.
     */
    public static String MENU_REQUEST = "mainmenu";
    /**
     * Action names passed to serverConnection; each one picks its own endpoint, payload fields and
     * response handling.
     */
    public static final String ACTION_UPDATE_FCM = "updateFCM";
    public static final String ACTION_FETCH_SETTINGS = "fetchSettings";
    /**
     * Assigned in extraUISetup each time the activity is created; this class never logs through it
     * itself.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in extraUISetup; onCreate opens and closes it around the reading-colour lookup.
     */
    DBAdapter db;
    /**
     * Inflated in extraUISetup without being attached to any parent; nothing in this class adds
     * them to the screen.
     */
    View aboutApp, helponApp, versesOnApp;
    /**
     * Title restored to the action bar when the drawer closes; setTitle keeps it in step. Being
     * static, it outlives a single activity instance.
     */
    public static CharSequence mTitle = "";
    /**
     * Title shown while the drawer is open; it and mTitle both start as the activity's title.
     */
    private CharSequence mDrawerTitle = "";
    /**
     * Colour for today's reading, chosen in onCreate from the calendar row's readingDayColor. If
     * that lookup throws first, it keeps its previous value, which is 0 until it is first set.
     */
    public static int readingDayColorInt;
    /**
     * Taken from the "readdate" launch extra and overwritten only when that key is present, so a
     * launch without it keeps the earlier value.
     */
    public static String requestedDate = "";
    public static Toolbar myToolbar;
    static String TAG = "Act_Main";
    /**
     * Re-read from the drawer's actual state in onPrepareOptionsMenu and onBackPressed before
     * action items are shown or hidden.
     */
    public static boolean drawerOpen;
    /**
     * Marks which content view is on screen. The Search and Refresh handlers read these flags and
     * act on the first true one in their own order. Nothing in this class sets them.
     */
    static boolean generalViewActive, searchViewActive, calendarViewActive, bibleViewActive, genSearchViewActive;
    /**
     * View requested by the "showView" extra. It is null when the key is absent, and it is reset
     * to "" once the requested view has opened, so a later launch with no extras does not reopen
     * it.
     */
    static String tabToShow = "";
    /**
     * Static so onPrepareOptionsMenu can switch its indicator; its navigation click listener fires
     * only while that indicator is disabled.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    /**
     * Extras of the intent that started the activity, read in checkDataAndExtras.
     */
    Bundle extras;
    /**
     * The coordinator layout, used only to supply layout parameters when detached views are
     * inflated.
     */
    ViewGroup parentItem;
    MySharedPreferences msPreferences;
    /**
     * Banner that the settings response shows when the server reports a higher version code than
     * the installed one.
     */
    private TextView appUpgradeView;
    private ConnectionDetector cd;
    /**
     * Null until an ad load succeeds; while it is null, the ad-free button only shows a failure
     * toast.
     */
    RewardedAd rewardedVideoAd;
    /**
     * One slot for each key of saveBundleData and getBundleData. As static fields they survive
     * fragment replacement but not the end of the process.
     */
    static Bundle singleViewBundle, noteViewBundle, genSearchViewBundle, generalViewBundle;
    /**
     * The menu last prepared by onPrepareOptionsMenu.
     */
    static Menu inflatedMainMenu;
    /**
     * Set while the random-verses explanation dialog is showing, so the calls from onCreate and
     * onResume do not stack two copies of it. Its OK button clears it again.
     */
    static boolean randomVersesDialogue;

    /**
     * Schedule dialog, built lazily in randomVersesSchedule and reused on later calls.
     */
    CustomDialog overlayDialog;

    // Nav drawer
    private String[] drawerTitles;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's list, also the view passed to isDrawerOpen and closeDrawer.
     */
    private ListView mDrawerList;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before anything else runs, so an uncaught exception anywhere in the rest of
        // start-up reaches ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        msPreferences = new MySharedPreferences(this);
        // A missing preference falls back to "en".
        String chosenLang = Objects.requireNonNull(msPreferences.getSharedPreferences().getString("chosenLanguage", "en"));
        // The locale is pushed into the default and the base resources before setContentView, so
        // strings inflated with the layout come from the chosen language.
        Locale locale = new Locale(chosenLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);

        Window window = this.getWindow();
        // The window has to draw its own system bar backgrounds for setStatusBarColor below to
        // have any effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        try {
            myToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.app_name));
                // Home-as-up display is turned on so the toolbar's navigation slot can show the
                // drawer toggle's indicator.
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        // shadow to drawer
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Links the toolbar's navigation icon to the drawer. The two overrides swap the action bar
        // title between mDrawerTitle and mTitle, then rebuild the menu so onPrepareOptionsMenu can
        // hide items behind the open drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                myToolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }

                // Calls onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                }

                // Calls onPrepareOptionsMenu()
                supportInvalidateOptionsMenu();
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Used only while the drawer indicator is off, which onPrepareOptionsMenu arranges during
        // multi-select on the main menu. The up arrow then acts like the back key, and
        // onBackPressed ends the selection.
        mDrawerToggle.setToolbarNavigationClickListener(view -> {
            Log.e(TAG, "Click on up caret.");
            onBackPressed();
        });

        // Must come first. It creates cd and db, which checkDataAndExtras, the colour lookup,
        // startServices and the settings request all use. It also commits the default calendar
        // fragment, which checkDataAndExtras may then replace.
        extraUISetup();

        checkDataAndExtras();

        // Loaded only when no font is cached yet. An empty preference leaves myFont null, so the
        // default typeface is used; onResume reloads the font anyway.
        if (Common.myFont == null) {
            SharedPreferences prefs = new MySharedPreferences(this).getSharedPreferences();
            String customFont = prefs.getString("currentFontType", "");
            Log.w(TAG, "Current font is: " + customFont);
            if (!TextUtils.isEmpty(customFont)) {
                Common.myFont = Typeface.createFromAsset(this.getAssets(), "fonts/" + customFont);
            } else {
                Common.myFont = null;
            }
        }

        // Set the reading day colour from today's calendar record, if there is one
        String todayData = "";
        try {
            db.open();
            // Today's date, in the format Common.getMySQLDate produces, is the lookup key, and
            // only the first matching row is read.
            String todayDate = Common.getMySQLDate(System.currentTimeMillis());

            Cursor calCursor = db.getCalendarData(todayDate);
            if (calCursor.moveToFirst()) {
                todayData = calCursor.getString(calCursor.getColumnIndexOrThrow("readingDayColor"));
            }

            Log.v(TAG, "Current reading day color is: " + todayData);

            if (!TextUtils.isEmpty(todayData)) {
                // Four colour names are mapped; any other text, or no row at all, falls back to
                // colorAccent. For example, "Green" gives Color.rgb(90, 219, 87).
                switch (todayData) {
                    case "Red":  //F42A1B
                        readingDayColorInt = Color.rgb(244, 42, 27);
                        break;
                    case "Green":
                        readingDayColorInt = Color.rgb(90, 219, 87);
                        break;
                    case "White":
                        readingDayColorInt = Color.WHITE;
                        break;
                    case "Violet":
                        readingDayColorInt = Color.rgb(210, 40, 225);
                        break;
                    default:
                        readingDayColorInt = ContextCompat.getColor(this, R.color.colorAccent);
                        break;
                }
            } else {
                readingDayColorInt = ContextCompat.getColor(this, R.color.colorAccent);
            }

            calCursor.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d(TAG, "Registering receiver for change in data mode");
        // Lets other parts of the app ask this screen for update notices; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilterName = new IntentFilter("broadcastMainActivity");
        localBroadcastManager.registerReceiver(actionChangeReceiver, intentFilterName);

        startServices();
        checkVersesEnabling();

        // The settings request is skipped entirely when offline, and serverConnection checks the
        // connection again itself.
        if (cd.isConnectingToInternet()) {
            serverConnection(ACTION_FETCH_SETTINGS, null);
        }
        // Runs with the stored rewardedAdEnabled value. If the settings response later changes
        // that value, the response handler calls this method again.
        loadAdvertisement();

    }

    /**
     * Creates the helpers and views that later start-up steps depend on, wires the side drawer and
     * commits the calendar fragment as the default content.
     */
    private void extraUISetup() {
        cd = new ConnectionDetector(this);
        db = new DBAdapter(this);

        LayoutInflater inflater = getLayoutInflater();
        parentItem = findViewById(R.id.coordinator_layout);
        // Inflated with attachToRoot false, so these views have no parent yet and only borrow
        // parentItem's layout parameters.
        aboutApp = inflater.inflate(R.layout.about_app, parentItem, false);
        helponApp = inflater.inflate(R.layout.helpon_app, parentItem, false);
        versesOnApp = inflater.inflate(R.layout.verseson_app, parentItem, false);

        mTitle = mDrawerTitle = getTitle();
        appUpgradeView = findViewById(R.id.appUpgradeView);
        // Tapping the upgrade banner opens the shortAppURL string in whichever app handles the
        // view intent.
        appUpgradeView.setOnClickListener(v -> {

            Uri uri = Uri.parse(getString(R.string.shortAppURL));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        setupSideNavigation();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, new Fragment_All_Calendar());
        ft.commit();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The instance is not kept, so only the work done in its constructor matters here.
        new DataSetup(this);
    }

    /**
     * Reads the launch intent's extras to open a specific reading or the Bible instead of the
     * default calendar, and to show an update notice when the intent carries an update flag.
     */
    private void checkDataAndExtras() {
        try {
            if (extras != null && extras.size() > 0) {
                extras.clear();
            }

            // getExtras returns null for an intent without extras, and then every branch below is
            // skipped.
            extras = getIntent().getExtras();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (extras != null) {

            if (extras.containsKey("readdate")) {
                requestedDate = extras.getString("readdate");
                Log.w(TAG, "Data has been specifically requested for date: " + requestedDate);
            }

            // getString yields null when "showView" is absent, which is why tabToShow is
            // null-checked below.
            tabToShow = extras.getString("showView");
            Log.v(TAG, "Tab to show is: " + tabToShow + " and full intent: " + extras.toString());

        }

        // A "singlecal" launch rebuilds the reading from its extras and makes it the only entry in
        // Common.preloadedCalObjects. That is why the position passed on is "0".
        if (tabToShow != null && tabToShow.equals("singlecal") && extras != null) {
            String id = extras.getString("readid");
            String readTitle = extras.getString("readtitle");
            String readText = extras.getString("readtext");
            String readDate = extras.getString("readdate");
            String origin = extras.getString("origin");

            Log.v(TAG, "Setting  to specific view with id: " + id + " from::: " + origin);

            DataObject reading = new DataObject("calendar", id, readTitle, readText, readDate, "");
            if (Common.preloadedCalObjects != null && Common.preloadedCalObjects.size() > 0) {
                Common.preloadedCalObjects.clear();
            }

            Common.preloadedCalObjects.add(reading);

            try {
                // Stored in the "singleviewdata" slot before the fragment is committed, so the
                // slot already holds these values when Fragment_SingleView is created.
                Bundle args = new Bundle();
                args.putString("itemid", id);
                args.putString("datatype", "calendar");
                args.putString("itemposition", "0");

                Log.v(TAG, "sending id as " + id + " and date: " + readDate);
                saveBundleData("singleviewdata", args);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new Fragment_SingleView());
                ft.commit();

                tabToShow = "";

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (tabToShow != null && tabToShow.equals("bibleView")) {
            // Other languages get a warning toast, but the Bible still opens.
            String language = msPreferences.getSharedPreferences().getString("chosenLanguage", "en");
            if (language != null && !language.equals("en")) {
                Toast.makeText(this, getString(R.string.bible_only_english), Toast.LENGTH_LONG).show();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, new Fragment_Bible());
            ft.commit();

            tabToShow = "";
        }
        // Re-reads the extras on its own. A non-empty "dataUpdate" value takes priority over
        // "appUpdate", and only one notice is shown.
        try {
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                Log.w(TAG, extras.describeContents() + " with title: " + extras.getString("title") + " and body: " + extras.getString("body"));

                if (!TextUtils.isEmpty(extras.getString("dataUpdate"))) {
                    try {
                        showDataUpdateNotice();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(extras.getString("appUpdate"))) {
                    try {
                        showAppUpdateNotice();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers random-verse scheduling only when today has a calendar row and randomVersesInterval
     * has never been stored, which the default of -1 marks. The form always saves 0 or an interval
     * from 1 to 6. For example, a first run reads -1 and shows the dialog, and after a save with
     * the switch off it reads 0 and stays silent. Closing the form without submitting saves
     * nothing, so the offer returns on the next resume.
     */
    private void checkVersesEnabling() {
        boolean isCalendarToday = false;
        try {
            String todayDate = Common.getMySQLDate(System.currentTimeMillis());
            Cursor cursor = db.getCalendarData(todayDate);
            if (cursor.moveToFirst()) {
                isCalendarToday = true;
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isCalendarToday && msPreferences.getSharedPreferences().getInt("randomVersesInterval", -1) < 0) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                // Not cancelable, so OK is the only way out, and it always leads to the schedule
                // form.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.random_verses));
                builder.setMessage(getString(R.string.scheduled_random_verses_explanation));
                builder.setPositiveButton(getString(R.string.ok),
                        (dialog, which) -> {
                            randomVersesSchedule();
                            randomVersesDialogue = false;
                        });

                // Create the AlertDialog
                try {
                    // onCreate and onResume both reach this point on a fresh start, and the static
                    // flag keeps the second call from showing a duplicate.
                    if (!randomVersesDialogue) {
                        builder.show();
                        randomVersesDialogue = true;
                    }

                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a form for switching random verses on or off and choosing an interval, and stores the
     * choice. From Android 13 it also sends the user to grant exact-alarm access when that access
     * is missing.
     */
    private void randomVersesSchedule() {
        Log.v(TAG, "Random verses scheduling");
        // Created once per activity and reused across its calls. A fresh layout replaces its
        // content each time.
        if (overlayDialog == null) {
            overlayDialog = new CustomDialog(this);
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayDialog.setCancelable(false);
            overlayDialog.setCanceledOnTouchOutside(false);
        }

        // Inflate the layout
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.form_random_verses_schedule, parentItem, false);

        try {
            // A layout just inflated with attachToRoot false has no parent, so this guard only
            // matters if a parent is ever attached.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SwitchCompat versesEnabledView = layout.findViewById(R.id.versesEnabled);
        Spinner intervalChooser = layout.findViewById(R.id.intervalChooser);
        Button submitView = layout.findViewById(R.id.submitView);
        ImageView closeButton = layout.findViewById(R.id.closeButton);

        versesEnabledView.setChecked(msPreferences.getSharedPreferences().getBoolean("showRandomVerses", true));
        versesEnabledView.setText(getString(R.string.enabled));

        SharedPreferences prefs = msPreferences.getSharedPreferences();
        // Interval values double as spinner items, so a stored 3 selects position 2. The switch
        // defaults to on when nothing is stored.
        int currentInterval = prefs.getInt("randomVersesInterval", 0);


        // Populate the spinner with intervals 1 to 6
        List<Integer> intervals = new ArrayList<>();
        for (int interval = 1; interval <= 6; interval++) {
            intervals.add(interval);
        }
        ArrayAdapter<Integer> staticAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, intervals);
        staticAdapter.setDropDownViewResource(R.layout.spinner_item);

        intervalChooser.setAdapter(staticAdapter);
        intervalChooser.setSelection(staticAdapter.getPosition(currentInterval));
        versesEnabledView.setOnCheckedChangeListener((buttonView, isChecked) -> versesEnabledView.setText(getString((isChecked) ? R.string.enabled : R.string.disabled)));

        closeButton.setOnClickListener(v -> overlayDialog.dismiss());

        // Turning the switch off stores 0 as the interval, which also stops checkVersesEnabling
        // from offering the dialog again.
        submitView.setOnClickListener(v -> {
            if (versesEnabledView.isChecked()) {
                int chosenInterval = (Integer) intervalChooser.getSelectedItem();

                msPreferences.getMainEditor().putBoolean("showRandomVerses", true).apply();
                msPreferences.getMainEditor().putInt("randomVersesInterval", chosenInterval).apply();

            } else {
                msPreferences.getMainEditor().putBoolean("showRandomVerses", false).apply();
                msPreferences.getMainEditor().putInt("randomVersesInterval", 0).apply();
            }

            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            // The dialog closes before the exact-alarm check, so any settings page opens over the
            // main screen.
            overlayDialog.dismiss();

            // From Android 13 exact-alarm access is a special access, granted on the system's
            // page for this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
                }
            }

        });


        try {
            // Replaces whatever layout the reused dialog held from an earlier call.
            overlayDialog.setContentView(layout);

            if (overlayDialog.getWindow() != null) {
                // A transparent window background means only the inflated layout's own background
                // is visible.
                overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            overlayDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Decides whether the daily ad-free button appears. It is hidden under a premium licence,
     * during temporary ad-free mode, or when the server setting turns rewarded ads off. Otherwise
     * it is shown, and a rewarded ad is preloaded when the device is online.
     */
    private void loadAdvertisement() {
        Button dailyAdFreeView = findViewById(R.id.dailyAdFree);

        if (Common.premiumVersionActivated(this)) {
            Log.d(TAG, "Adverts are not allowed in this app. Licence is activated");
            dailyAdFreeView.setVisibility(View.GONE);
        } else if (Common.tempAdFreeEnabled(this)) {
            Log.d(TAG, "Temporary Ad-free mode is activated");
            dailyAdFreeView.setVisibility(View.GONE);
        } else {
            dailyAdFreeView.setVisibility(View.VISIBLE);
            // Defaults to true until a settings response stores the server's value.
            boolean rewardedSupported = msPreferences.getSharedPreferences().getBoolean("rewardedAdEnabled", true);
            if (!rewardedSupported) {
                dailyAdFreeView.setVisibility(View.GONE);
            } else {
                if (cd.isConnectingToInternet()) {

                    // Loads asynchronously, so rewardedVideoAd stays null until onAdLoaded runs.
                    // Offline, no load is attempted at all, and a tap then only shows the failure
                    // toast.
                    RewardedAd.load(this, getString(R.string.rewarded_ad_home), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd1) {
                            rewardedVideoAd = rewardedAd1;
                        }

                    });
                }

                dailyAdFreeView.setOnClickListener(v -> {
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.show(Activity_Main.this, rewardItem -> {
                            // Handle the reward.
                            msPreferences.getMainEditor().putBoolean("temporaryAdFree", true).commit();
                            msPreferences.getMainEditor().putLong("tempAdFreeTimestamp", System.currentTimeMillis()).commit();

                            // Both preferences are committed synchronously before this re-run, so
                            // the recomputed button state already sees the new ad-free flag and
                            // timestamp.
                            loadAdvertisement();

                        });

                    } else {
                        Toast.makeText(Activity_Main.this, getString(R.string.rewarded_video_fail), Toast.LENGTH_SHORT).show();
                    }

                });

            }

        }
    }

    /**
     * Posts one request for the given action and handles its reply. For ACTION_FETCH_SETTINGS it
     * stores the rewarded-ad flag and the latest version and updates the upgrade banner. For
     * ACTION_UPDATE_FCM it clears the pending-token flag once the server acknowledges the token.
     */
    private void serverConnection(final String requestAction, final String fcmKey) {
        if (!cd.isConnectingToInternet()) {
            return;
        }

        Map<String, String> dataMap = new HashMap<>();
        String apiURL = "";

        try {
            JSONObject jsonObject = new JSONObject();

            // Every request carries the MD5 of the app signature, URL-encoded, together with the
            // chosen language.
            jsonObject.put("appSignature", URLEncoder.encode(Common.md5(Common.checkAppSignature(this)), "UTF-8"));
            jsonObject.put("language", msPreferences.getSharedPreferences().getString("chosenLanguage", "en"));

            // An action other than these two adds no fields and leaves apiURL as an empty string.
            if (requestAction.equals(ACTION_UPDATE_FCM)) {
                jsonObject.put("fcmKey", fcmKey);
                jsonObject.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                apiURL = Common.getServerUrl() + "api/fcm_update.php";
            } else if (requestAction.equals(ACTION_FETCH_SETTINGS)) {
                jsonObject.put("queryMode", "settings");

                apiURL = Common.getServerUrl() + "api/dataQuery_v3.php";
            }

            // The whole JSON object travels as a single form field named "requestData".
            dataMap.put("requestData", jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Utility_HTTP_Volley.getInstance().openConnection("SOURCE_DASHBOARD", apiURL, "POST", dataMap,
                response -> {
                    // A reply is handled only when non-empty; an empty one drops past this block
                    // to the error log.
                    if (!TextUtils.isEmpty(response)) {
                        Log.w(TAG, " Response: " + response);
                        if (requestAction.equals(ACTION_FETCH_SETTINGS)) {
                            try {
                                // JSONTokener's nextValue separates an object from an array or
                                // plain text, so only an object reply is parsed.
                                Object json = new JSONTokener(response).nextValue();

                                if (json instanceof JSONObject) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");

                                    // Nothing is stored unless status is exactly "00". A missing
                                    // key makes getString throw, and that is caught further down.
                                    if (!TextUtils.isEmpty(status) && status.equals("00")) {
                                        // Store the status value
                                        boolean rewardedSupported = msPreferences.getSharedPreferences().getBoolean("rewardedAdEnabled", true);
                                        // The old flag, read just above before the new value is
                                        // committed, lets the check further down tell whether the
                                        // setting changed.
                                        boolean rewardedValue = jsonObject.getBoolean("rewardedVideo");
                                        String latestAppVersion = jsonObject.getString("appVersion");
                                        msPreferences.getMainEditor().putBoolean("rewardedAdEnabled", rewardedValue).commit();

                                        msPreferences.getMainEditor().putString("latestAppVersion", latestAppVersion).commit();

                                        // Compare versions
                                        try {
                                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                            int versionNumber = pInfo.versionCode;

                                            // Both sides are compared as integers. A reply of "45"
                                            // against an installed versionCode of 44 shows the
                                            // banner, and 44 or lower hides it. A non-numeric
                                            // value throws, which leaves the banner unchanged.
                                            if (Integer.parseInt(latestAppVersion) > versionNumber) {
                                                appUpgradeView.setVisibility(View.VISIBLE);
                                            } else {
                                                appUpgradeView.setVisibility(View.GONE);

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Only a change re-runs loadAdvertisement; for example,
                                        // true stored and false received hides the button.
                                        if (rewardedSupported != rewardedValue) {
                                            loadAdvertisement();
                                        }

                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else if (requestAction.equals(ACTION_UPDATE_FCM)) {
                            // Any of these three replies clears toUpdateFCM, so startServices
                            // stops resending the token. Any other reply leaves the flag set for
                            // the next start.
                            if (response.equals("updated") || response.equals("Key exists") || response.equals("success")) {
                                msPreferences.getMainEditor().putBoolean("toUpdateFCM", false).apply();
                            }

                        }

                        return;

                    }

                    Log.e(TAG, "Empty response: " + response);
                });
    }

    /**
     * Starts the two widget update services with the current ids of their widgets. It then resends
     * the stored messaging token when a resend is pending and the device is online.
     */
    private void startServices() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName myWidget = new ComponentName(this, Widget_Main.class);
        // The array is empty when no such widget is placed, and the service is started anyway.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(myWidget);
        Intent serviceIntent = new Intent(this, Service_UpdateWidget.class);
        serviceIntent.putExtra("appWidgetIds", allWidgetIds);
        // startService can throw when the system refuses to start a service at this moment. The
        // failure is only logged, and the second service is still tried.
        try {
            startService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        myWidget = new ComponentName(this, Widget_Phrases.class);
        allWidgetIds = appWidgetManager.getAppWidgetIds(myWidget);
        serviceIntent = new Intent(this, Service_Update_Widget_Phrases.class);
        serviceIntent.putExtra("appWidgetIds", allWidgetIds);
        try {
            startService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cd.isConnectingToInternet()) {
            boolean toUpdateFCM = msPreferences.getSharedPreferences().getBoolean("toUpdateFCM", false);
            if (toUpdateFCM) {
                String fcmKey = msPreferences.getSharedPreferences().getString("appFCMToken", "");
                // An empty stored token skips the request and leaves toUpdateFCM set.
                if (fcmKey != null && !TextUtils.isEmpty(fcmKey)) {
                    serverConnection(ACTION_UPDATE_FCM, fcmKey);
                }
            }
        }

    }

    /**
     * Asks before reloading data. "Yes" sends the same "loadLiveCalendar" reload broadcast that
     * Refresh sends from the calendar view when online; "No" only closes the dialog.
     */
    private void showDataUpdateNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.update_available));
        builder.setMessage(getString(R.string.there_is_new_data_fetch));
        builder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent intent = new Intent("broadcastReloadData");
                    intent.putExtra("filterTag", "loadLiveCalendar");

                    localBroadcastManager.sendBroadcast(intent);
                });

        builder.setNegativeButton(getString(R.string.no),
                (dialog, which) -> {

                });

        // Failures while showing the dialog, including running out of memory, are only logged.
        try {
            builder.show();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks whether to update the app. "Yes" opens the app's store listing through a view intent,
     * and "No" only closes the dialog.
     */
    private void showAppUpdateNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.update_available));
        builder.setMessage(getString(R.string.there_is_new_app_fetch));
        builder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelrotro.divineliturgy")));
                });

        builder.setNegativeButton(getString(R.string.no),
                (dialog, which) -> {

                });

        try {
            builder.show();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Shows update notices requested through local broadcasts
    private final BroadcastReceiver actionChangeReceiver = new BroadcastReceiver() {
        // An intent without extras, an empty tag and any tag other than the two below are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String whatToDo = bundle.getString("filterTag");
                Log.d(TAG, "Filter type received is: " + whatToDo);

                if (!TextUtils.isEmpty(whatToDo)) {
                    switch (whatToDo) {
                        case "conductDataUpdate":
                            showDataUpdateNotice();
                            break;
                        case "conductAppUpdate":
                            showAppUpdateNotice();
                            break;
                    }
                }
            } else {
                Log.e(TAG, "bundle is null ");
            }

        }
    };

    /**
     * Forwards a tap on a drawer row to selectItem with that row's position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Maps a drawer position to an action: 0 opens the calendar, 8 the Bible, 10 the notes and 12
     * a share chooser. Any other position opens the general view with that row's title and
     * position. Positions index drawer_items, so reordering that array changes the mapping. For
     * example, position 3 stores itemTitle drawerTitles[3] and itemPosition "3" in the
     * "generalviewdata" slot.
     */
    private void selectItem(int position) {
        Log.v(TAG, "Select item position: " + position);
        switch (position) {
            case 0:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new Fragment_All_Calendar());
                ft.commit();
                break;
            case 8:
                String language = msPreferences.getSharedPreferences().getString("chosenLanguage", "en");
                if (language != null && !language.equals("en")) {
                    Toast.makeText(this, getString(R.string.bible_only_english), Toast.LENGTH_LONG).show();
                }

                FragmentTransaction bibleTransaction = getSupportFragmentManager().beginTransaction();
                bibleTransaction.replace(R.id.content_frame, new Fragment_Bible());
                bibleTransaction.commit();
                break;
            case 10:
                FragmentTransaction notesTransaction = getSupportFragmentManager().beginTransaction();
                notesTransaction.replace(R.id.content_frame, new Fragment_Notes());
                notesTransaction.commit();
                break;
            case 12:
                // The shared text is assembled from string resources and ends with shortAppURL.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.please_download) + " " + getString(R.string.app_name) + " " + getString(R.string.from) +
                                " " + getString(R.string.shortAppURL));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_via)));
                break;
            default:
                Bundle args = new Bundle();
                args.putString("itemTitle", drawerTitles[position]);
                args.putString("itemPosition", String.valueOf(position));

                Log.v(TAG, "sending position as " + position);
                saveBundleData("generalviewdata", args);

                FragmentTransaction generalViewTransaction = getSupportFragmentManager().beginTransaction();
                generalViewTransaction.replace(R.id.content_frame, new Fragment_GeneralView());
                generalViewTransaction.commit();
                break;
        }

        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        // Goes through the overridden setTitle, so mTitle is updated and the new title survives
        // the drawer's close callback.
        setTitle(drawerTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);

        Log.v(TAG, "Next, call invalidateOptions");
        // Triggers onPrepareOptionsMenu, which rebuilds the action items.
        invalidateOptionsMenu();
    }

    /**
     * Pairs each drawer title with the icon at the same index of nav_drawer_icons; -1 is what
     * getResourceId returns for an entry that holds no resource.
     */
    public void setupSideNavigation() {
        drawerTitles = getResources().getStringArray(R.array.drawer_items);
        TypedArray drawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        for (int i = 0; i < drawerTitles.length; i++) {
            // adding nav drawer items to array
            navDrawerItems.add(new NavDrawerItem(drawerTitles[i], drawerIcons.getResourceId(i, -1)));
        }

        // A TypedArray must be recycled after use; the icon ids have already been copied into the
        // items by this point.
        drawerIcons.recycle();

        mDrawerList.setAdapter(new NavDrawerListAdapter(this, navDrawerItems));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

    }

    /**
     * Keeps the new title in mTitle as well, which the drawer toggle restores when the drawer
     * closes.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    /**
     * Only supplies the first menu; onPrepareOptionsMenu clears and re-inflates the menu on every
     * invalidation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles every toolbar action. Most branches return true once they have handled the item, and
     * unrecognised ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "In on 'onOptionsItemSelected' method with id: " + item.getItemId());
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Reaching android.R.id.home below means the drawer toggle did not consume the tap.
        int id = item.getItemId();

        //respond to menu item selection
        if (id == android.R.id.home) {
            Log.v(TAG, "Calling backpress next");
            onBackPressed();
            return true;
        } else if (id == R.id.settings) {
            Intent intent = new Intent(Activity_Main.this, Activity_Settings.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.favourite) {
            // The icon turns red right after the static helper is called, whatever that call did.
            Fragment_SingleView.saveFavourite(this);
            item.setIcon(R.drawable.ic_favourite_red);
            return true;
        } else if (id == R.id.addNote) {
            // A null bundle empties the note slot, so the note view opens without arguments.
            // Unlike drawer navigation, these note views are added to the back stack.
            saveBundleData("noteviewdata", null);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, new Fragment_NoteView());
            ft.addToBackStack(null);
            ft.commit();

            return true;
        } else if (id == R.id.note) {
            try {
                // The note is tied to whatever position Fragment_SingleView last stored in its
                // static field; null or empty opens nothing.
                String scriptureID = Fragment_SingleView.itemPosition;

                Log.v(TAG, "Attempt to load Note View Fragment; pos: " + scriptureID);
                if (scriptureID != null && !scriptureID.equals("")) {
                    Bundle args = new Bundle();
                    args.putString("origin", "singleview");
                    args.putString("itemposition", scriptureID);

                    Log.v(TAG, "sending scripture id as " + scriptureID);

                    saveBundleData("noteviewdata", args);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, new Fragment_NoteView());
                    ft.addToBackStack(null);
                    ft.commit();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (id == R.id.delete) {
            Fragment_SingleView.deleteItem(this, Fragment_SingleView.itemIdentity);
            return true;
        } else if (id == R.id.Share) {
            Fragment_SingleView.shareItem(this);
            return true;
        } else if (id == R.id.shareNote) {
            Fragment_NoteView.shareItem(this);
            return true;
        } else if (id == R.id.saveNote) {
            Fragment_NoteView.saveNote(this);
            return true;
        } else if (id == R.id.deleteNote) {
            Fragment_NoteView.deleteNote(this);
            return true;
        } else if (id == R.id.Search) {
            // The first true flag decides. The general view opens the general search, the calendar
            // view opens the calendar search, and the Bible view opens the general search with
            // origin "Bible". With no flag set, nothing opens.
            if (generalViewActive) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new Fragment_GenSearchView());
                ft.addToBackStack(null);
                ft.commit();
            } else if (calendarViewActive) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new Fragment_SearchView());
                ft.addToBackStack(null);
                ft.commit();
            } else if (bibleViewActive) {
                Bundle args = new Bundle();
                args.putString("origin", "Bible");

                Log.v(TAG, "sending origin as Bible");

                saveBundleData("generalSearchViewData", args);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new Fragment_GenSearchView());
                ft.addToBackStack(null);
                ft.commit();
            }

            return true;
        } else if (id == R.id.Refresh) {
            // Refresh also follows the view flags. The general view fetches live data, or shows
            // local data when offline, and the two search views redisplay their cache. The Bible
            // view is asked to refresh by broadcast, and the calendar view is sent
            // "loadLiveCalendar" when online or "refreshCalendar" when offline.
            if (generalViewActive) {
                try {
                    // Load data
                    if (cd.isConnectingToInternet()) {
                        new Fragment_GeneralView.fetchLiveData(Fragment_GeneralView.currentDataMode).execute();
                    } else {
                        Toast.makeText(this, getString(R.string.please_enable_internet_to_get_latest), Toast.LENGTH_SHORT).show();
                        Fragment_GeneralView.displayLocalData(Fragment_GeneralView.currentDataMode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return true;
            } else if (searchViewActive) {
                try {
                    Fragment_SearchView.displayCacheData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (bibleViewActive) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("broadcastBibleFragment");
                intent.putExtra("filterTag", "refreshGeneral");
                localBroadcastManager.sendBroadcast(intent);
                return true;
            } else if (genSearchViewActive) {
                try {
                    Fragment_GenSearchView.displayCacheData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (calendarViewActive) {
                try {
                    if (cd.isConnectingToInternet()) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                        Intent intent = new Intent("broadcastReloadData");
                        intent.putExtra("filterTag", "loadLiveCalendar");

                        localBroadcastManager.sendBroadcast(intent);
                    } else {
                        Toast.makeText(this, getString(R.string.please_enable_internet_to_get_latest), Toast.LENGTH_SHORT).show();

                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                        Intent intent = new Intent("broadcastReloadData");
                        intent.putExtra("filterTag", "refreshCalendar");
                        localBroadcastManager.sendBroadcast(intent);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return true;
            }

            return true;
        } else if (id == R.id.share_multiple) {
            Log.v(TAG, "Share page");

            // Builds one text from the selected readings, with the friendly date of the first
            // reading at the start. For example, two readings give "date:\nA - v1\nB - v2",
            // followed by "\nVia " and shortAppURL.
            String msgToShow = "";
            try {
                if (Fragment_Daily_Readings.AD_Readings != null &&
                        Fragment_Daily_Readings.AD_Readings.itemsToShare.size() > 0) {

                    for (DataObject_Reading reading : Fragment_Daily_Readings.AD_Readings.itemsToShare) {
                        if (TextUtils.isEmpty(msgToShow)) {
                            msgToShow = Common.getFriendlyDate(reading.getValue("date")) +
                                    ":\n" + reading.getValue("category") + " - " +
                                    reading.getValue("verses");
                        } else {
                            msgToShow += "\n" + reading.getValue("category") + " - " +
                                    reading.getValue("verses");
                        }
                    }

                    if (!TextUtils.isEmpty(msgToShow)) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, msgToShow + "\nVia " + getString(R.string.shortAppURL));
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_via)));
                        // After sharing, selection mode ends: the checkboxes are hidden, the list
                        // is emptied and redrawn, and the menu is rebuilt so the normal items
                        // return.
                        Fragment_Daily_Readings.AD_Readings.checkBoxShown = false;
                        Fragment_Daily_Readings.AD_Readings.itemsToShare.clear();
                        Fragment_Daily_Readings.AD_Readings.notifyDataSetChanged();

                        invalidateOptionsMenu();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the toolbar menu from scratch on every invalidation. The menu resource comes from
     * MENU_REQUEST, and action items are hidden while the drawer is open. An unrecognised
     * MENU_REQUEST value leaves the menu empty.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

        Log.v(TAG, "In 'onPrepareOptionsMenu' method with menu request: " + MENU_REQUEST);
        // Clear all saved menu items from boot up
        menu.clear();

        switch (MENU_REQUEST) {
            case "singleviewmenu":
                getMenuInflater().inflate(R.menu.singleview_menu, menu);
                menu.findItem(R.id.Share).setVisible(!drawerOpen);
                break;
            case "noteviewmenu":
                getMenuInflater().inflate(R.menu.noteview_menu, menu);
                menu.findItem(R.id.shareNote).setVisible(!drawerOpen);
                menu.findItem(R.id.saveNote).setVisible(!drawerOpen);
                menu.findItem(R.id.deleteNote).setVisible(!drawerOpen);
                break;
            case "notefragmenu":
                getMenuInflater().inflate(R.menu.notefrag_menu, menu);

                menu.findItem(R.id.settings).setVisible(!drawerOpen);
                menu.findItem(R.id.addNote).setVisible(!drawerOpen);
                break;
            case "biblemenu":
                getMenuInflater().inflate(R.menu.menu_bible, menu);
                menu.findItem(R.id.Refresh).setVisible(!drawerOpen);
                menu.findItem(R.id.settings).setVisible(!drawerOpen);
                menu.findItem(R.id.Search).setVisible(!drawerOpen);
                break;
            case "bookmarksviewmenu":
                getMenuInflater().inflate(R.menu.bookmarksview_menu, menu);
                menu.findItem(R.id.Share).setVisible(!drawerOpen);
                menu.findItem(R.id.delete).setVisible(!drawerOpen);
                break;
            case "calendarviewmenu":
                getMenuInflater().inflate(R.menu.calendarview_menu, menu);
                menu.findItem(R.id.Share).setVisible(!drawerOpen);
                menu.findItem(R.id.favourite).setVisible(!drawerOpen);
                menu.findItem(R.id.note).setVisible(!drawerOpen);
                break;
            case "nomenu":
                getMenuInflater().inflate(R.menu.empty_menu, menu);
                break;
            case "mainmenu":
                getMenuInflater().inflate(R.menu.main, menu);

                // In multi-select mode on the main menu only the share item stays visible. The
                // drawer indicator is switched off, so the navigation icon goes through
                // onBackPressed instead of opening the drawer.
                if (Fragment_Daily_Readings.AD_Readings != null && Fragment_Daily_Readings.AD_Readings.checkBoxShown) {
                    menu.findItem(R.id.share_multiple).setVisible(true);
                    Log.w(TAG, "Items in array: " + Fragment_Daily_Readings.AD_Readings.itemsToShare.size());

                    menu.findItem(R.id.Refresh).setVisible(false);
                    menu.findItem(R.id.Search).setVisible(false);
                    menu.findItem(R.id.settings).setVisible(false);

                    if (getSupportActionBar() != null) {
                        mDrawerToggle.setDrawerIndicatorEnabled(false);
                    }
                } else {
                    // Outside multi-select the indicator is switched back on, and the usual items
                    // follow the drawer state.
                    menu.findItem(R.id.share_multiple).setVisible(false);

                    menu.findItem(R.id.Refresh).setVisible(!drawerOpen);
                    menu.findItem(R.id.Search).setVisible(!drawerOpen);
                    menu.findItem(R.id.settings).setVisible(!drawerOpen);

                    if (getSupportActionBar() != null) {
                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                    }
                }

                break;
        }

        inflatedMainMenu = menu;

        return super.onPrepareOptionsMenu(inflatedMainMenu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can redraw its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Stores args in the static slot for viewType. An unknown viewType is ignored, and a null args
     * clears the slot.
     */
    public static void saveBundleData(String viewType, Bundle args) {
        switch (viewType) {
            case "singleviewdata":
                singleViewBundle = args;
                break;
            case "noteviewdata":
                noteViewBundle = args;
                break;
            case "generalSearchViewData":
                genSearchViewBundle = args;
                break;
            case "generalviewdata":
                generalViewBundle = args;
                break;
        }
    }

    /**
     * Returns the bundle saveBundleData last stored for viewType. It returns null when the slot
     * was never filled, was cleared, or the key is unknown.
     */
    public static Bundle getBundleData(String viewType) {
        switch (viewType) {
            case "singleviewdata":
                return singleViewBundle;
            case "noteviewdata":
                return noteViewBundle;
            case "generalSearchViewData":
                return genSearchViewBundle;
            case "generalviewdata":
                return generalViewBundle;
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the chosen font on every resume, so a font picked in settings applies on return; an
     * empty preference keeps whatever font is cached. It then repeats the random-verses check,
     * whose static flag keeps the dialog from appearing twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        MySharedPreferences msPreferences = new MySharedPreferences(this);
        String customFont = msPreferences.getSharedPreferences().getString("currentFontType", "");
        Log.w(TAG, "OnResume Current font is: " + customFont);
        if (!TextUtils.isEmpty(customFont)) {
            Common.myFont = Typeface.createFromAsset(this.getAssets(), "fonts/" + customFont);
        }

        checkVersesEnabling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionChangeReceiver);
    }

    /**
     * Back first closes an open drawer. Next it leaves multi-select mode by broadcasting
     * "backPressedAtMain". Only when neither applies does it perform the normal back action.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "in 'onBackPressed' method");
        // If the nav drawer is open, hide action items related to the content view
        drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

        if (drawerOpen) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            if (Fragment_Daily_Readings.AD_Readings != null && Fragment_Daily_Readings.AD_Readings.checkBoxShown) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("broadcastReloadData");
                intent.putExtra("filterTag", "backPressedAtMain");
                localBroadcastManager.sendBroadcast(intent);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the result before the default handling runs.
        Log.w(TAG, "onRequestPermissionsResult with code: " + requestCode + " and length: " + grantResults.length);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
