/*
 * Application class and shared toolbox. When the process starts, onCreate stores the application
 * context and sets up the HTTP queue, crash handler, database and saved language; five seconds
 * later it loads the chosen font, schedules the alarm and starts the ads SDK. Everything else is
 * static state and helpers used across the app: keys and action names, preloaded data lists,
 * ad-free checks read from shared preferences, date string conversions, hashing, feedback e-mail
 * sending on a background task, a foreground check and title casing. The statics locale, db and
 * appContext are filled only by onCreate, so helpers that read them depend on it having run.
 */
package com.pelrotro.divineliturgy.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelrotro.divineliturgy.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Common extends MultiDexApplication {

    public static final String TAG = "COMMON";

    /**
     * Generic one-method callback that hands a result of type T back to whoever started an
     * operation.
     */
    public interface ResponseListener<T> {
        void getResult(T result);
    }

    /**
     * Shared typeface. It stays null until the delayed block in onCreate assigns it, roughly five
     * seconds after start.
     */
    public static Typeface myFont;
    public static final int ALARM_REQUESTCODE = 24091607;


    //KEYWORDS FOR APP CONFIGS
    public static final String TAG_DATA_UPDATE = "dataUpdate";
    public static final String TAG_APP_UPDATE = "appUpdate";
    public static final String TAG_FILTER = "filterTag";
    public static final String TAG_ID = "itemId";
    /**
     * Starts as "87" and is overwritten in onCreate with the installed package's versionCode. It
     * keeps this value only if the package lookup fails.
     */
    public static String currentAppVersionCode = "87";

    //SERVER URL
    private static final String serverUrl =  "https://appserver.example/DIVINELITURGY.APP/assets/";

    /**
     * A JVM system property of this name overrides the built-in base URL. Without it, the constant
     * is returned unchanged.
     */
    public static String getServerUrl(){
        return System.getProperty("divineliturgy.serverUrl", serverUrl);
    }

    //REQUEST KEYWORDS
    public static final String REQUEST_LANGUAGE= "appLanguage";
    public static final String APP_VERSION = "appVersion";
    //INDICATORS
    public static final String COMM_REQUESTDATA = "requestData";
    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_STATUS_00 = "00";
    public static final String COMM_METHOD_GET = "GET";
    public static final String COMM_METHOD_POST = "POST";

    //DATABASE TABLE KEYS
    public static final String DATA_BIBLE ="bible";
    public static final String DATA_CALENDAR ="calendar";
    public static final String DATA_SETTINGS = "settings";
    public static final String DATA_BOOKMARKS = "bookmarks";
    public static final String DATA_HOLYDAYS = "holyDays";
    public static final String DATA_NOTES = "notes";
    public static final String DATA_PHRASES = "phrases";
    public static final String DATA_SEASONS = "litSeasons";
    public static final String DATA_MASSORDER = "massOrder";
    public static final String DATA_COMMANDMENTS = "commandments";
    public static final String DATA_ROSARY = "rosary";
    public static final String DATA_PRAYERS = "prayers";
    public static final String DATA_SACRAMENTS = "sacraments";


    //INTENT ACTION BROADCASTS
    public static final String BROADCAST_ACTION_RELOAD = "broadcastReloadData";
    public static final String BROADCAST_ACTION_MAIN_ACTIVITY = "broadcastMainActivity";
    public static final String BROADCAST_ACTION_BIBLE = "broadcastBibleFragment";
    public static final String BROADCAST_ACTION_ALL_CAL = "broadcastAllCalendar";

    /** Request code for location permission request. */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 10;

    //SERVER requests response keywords
    public static final String ACTION_REFRESH_CALENDAR = "refreshCalendar";
    public static final String ACTION_FCM_DATA_UPDATE = "conductDataUpdate";
    public static final String ACTION_FCM_APP_UPDATE = "conductAppUpdate";
    public static final String ACTION_GENERAL_REFRESH = "refreshGeneral";
    public static final String ACTION_BACK_PRESSED = "backPressedAtMain";
    public static final String ACTION_ALTER_CAL_TABS = "alterCalendarTabs";
    public static final String ACTION_LIVE_CALENDAR = "loadLiveCalendar";


    /**
     * Each entry packs three fields separated by '#': the book name, its chapter count, and a
     * testament code equal to BIBLE_TESTAMENT_OLD or BIBLE_TESTAMENT_NEW. Splitting "Ruth#4#OT" on
     * '#' gives name "Ruth", count 4 and testament "OT".
     */
    public static final String[] bookTitlesArray = {
            "Genesis#50#OT","Exodus#40#OT","Leviticus#27#OT","Numbers#36#OT","Deuteronomy#34#OT","Joshua#24#OT","Judges#21#OT",
            "Ruth#4#OT","1-Samuel#31#OT","2-Samuel#24#OT","1-Kings#22#OT","2-Kings#25#OT","1-Chronicles#29#OT","2-Chronicles#36#OT",
            "Ezra#10#OT","Nehemiah#13#OT","Tobit#14#OT","Judith#16#OT","Esther#15#OT","Job#42#OT","Psalms#150#OT",
            "Proverbs#31#OT","Ecclesiastes#12#OT","Song2#8#OT","Wisdom#19#OT","Sirach#51#OT","Isaiah#66#OT",
            "Jeremiah#52#OT","Lamentations#5#OT","Baruch#6#OT","Ezekiel#48#OT","Daniel#14#OT","Hosea#14#OT",
            "Joel#3#OT","Amos#9#OT","Obadiah#1#OT","Jonah#4#OT","Micah#7#OT","Nahum#3#OT",
            "Habakkuk#3#OT","Zephaniah#3#OT","Haggai#2#OT","Zechariah#14#OT","Malachi#4#OT","1-Maccabees#16#OT",
            "2-Maccabees#15#OT","Matthew#28#NT","Mark#16#NT","Luke#24#NT","John#21#NT","Acts#28#NT",
            "Romans#16#NT","1-Corinthians#16#NT","2-Corinthians#13#NT","Galatians#6#NT","Ephesians#6#NT","Philippians#4#NT",
            "Colossians#4#NT","1-Thessalonians#5#NT","2-Thessalonians#3#NT","1-Timothy#6#NT","2-Timothy#4#NT","Titus#3#NT",
            "Philemon#1#NT", "Hebrews#13#NT","James#5#NT","1-Peter#5#NT","2-Peter#3#NT","1-John#5#NT",
            "2-John#1#NT","3-John#1#NT","Jude#1#NT","Revelation#22#NT"
    };

    //LANGUAGE CODES
    public static final String LANG_ITALIAN = "it";
    public static final String LANG_ENGLISH = "en";
    public static final String LANG_FRENCH = "fr";
    public static final String LANG_PORTUGUESE = "pt";
    public static final String LANG_SWAHILI = "sw";
    public static final String LANG_SPANISH = "es";

    /**
     * Language chosen in settings. It is set once in onCreate and used by getFriendlyDate and
     * getCurrentDay to name days and months in that language.
     */
    private static Locale locale;

    public static final String BIBLE_TESTAMENT_OLD = "OT";
    public static final String BIBLE_TESTAMENT_NEW = "NT";

    public static final String BIBLE_BOOK_GENESIS = "Genesis";


    //DATA HOLDERS
    static DBAdapter db; //my db
    /**
     * Application context kept so that static helpers without a Context parameter, such as
     * advertsEnabled, can read preferences.
     */
    private static Context appContext;

    /**
     * Process-wide caches shared between screens. They start empty and are filled and read by
     * other classes; this class only creates them.
     */
    public static ArrayList<DataObject> preloadedBookmarkObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedPrayerObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedHolyDayObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedPhraseObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedSeasonObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedMassOrderObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedRosaryObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedCommandmentObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedSacramentObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedGenSearchObjects = new ArrayList<>();
    public static ArrayList<View> preloadedSearchObjects = new ArrayList<>();
    public static ArrayList<DataObject> preloadedCalObjects = new ArrayList<>();


    /**
     * Runs once per process before any activity. The order matters: appContext and db must be set
     * before other code calls the static helpers.
     */
    @Override
    public void onCreate()
    {
        //initialize common files
        super.onCreate();
        // Stored first so that advertsEnabled works for anything started from here on.
        appContext = this;

        //initialize volley
        Utility_HTTP_Volley.getInstance(this);

        //initialize my class that catches app crashes
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        //initializing the database
        db = new DBAdapter(this);

        //setting locale from the chosen language
        MySharedPreferences sharedPreferences = new MySharedPreferences(this);
        // Falls back to English when no language has been saved yet.
        String currentLanguage = sharedPreferences.getSharedPreferences().getString("chosenLanguage", LANG_ENGLISH);
        locale = new Locale(Objects.requireNonNull(currentLanguage));

        //fetching the version code
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the lookup throws, the stack trace is printed and the default version string
            // stays in place.
            currentAppVersionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //reset default locale
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        //initialize fonts used throughout the application
        final Handler handler = new Handler();
        // The Handler is created on the main thread during onCreate, so this block runs there
        // after a 5000 ms delay. Font loading, alarm scheduling and ad SDK startup are all held
        // back until then.
        handler.postDelayed(() -> {

            //initialize fonts.
            String fontType = sharedPreferences.getSharedPreferences().getString("currentFontType", "");
            Log.w(TAG, "Current font is: " + fontType );
            // When no font name is stored, "AbelRegular.ttf" is written as the default and read
            // back, so both branches load a file from the assets "fonts/" folder.
            if (!TextUtils.isEmpty(fontType)){
                myFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontType);
            }else{
                sharedPreferences.getMainEditor().putString("currentFontType", "AbelRegular.ttf").apply();
                fontType = sharedPreferences.getSharedPreferences().getString("currentFontType", "");
                myFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontType);
            }

            //initialise alarm manager that triggers broadcast receiver
            startAlarmBroadcastReceiver();

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, initializationStatus -> {
                Log.d(TAG, "Admob initialization complete. " + initializationStatus.toString());
            });
        }, 5000);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files right after the base context is attached, before other
        // classes are needed.
        MultiDex.install(this);
    }

    /**
     * Delegates scheduling to CustomAlarm using the application context. It is called only from
     * the delayed block in onCreate.
     */
    private void startAlarmBroadcastReceiver() {

        Log.w(TAG, "Start Alarm Broadcast receiver");
        CustomAlarm alarm = new CustomAlarm();
        alarm.setAlarm(this);
    }

    /**
     * Reads the stored purchase flag. An absent key counts as not activated.
     */
    public static boolean premiumVersionActivated(Context context){
        MySharedPreferences sharedPreferences = new MySharedPreferences(context);
        return sharedPreferences.getSharedPreferences().getBoolean("adFreeActivated", false);
    }

    /**
     * Ads show only when neither the permanent nor the temporary ad-free flag is on. It uses
     * appContext, so it needs onCreate to have run.
     */
    public static boolean advertsEnabled(){
        return !premiumVersionActivated(appContext) && !tempAdFreeEnabled(appContext);
    }

    /**
     * Temporary ad-free lasts for the calendar day on which tempAdFreeTimestamp was stored. If the
     * flag is on, or missing, which reads as true here, the day of "now" and the day of the stored
     * timestamp are formatted as yyyy-MM-dd and compared; any difference turns the flag off for
     * good.
     */
    public static boolean tempAdFreeEnabled(Context context){
        MySharedPreferences sharedPreferences = new MySharedPreferences(context);
        if (sharedPreferences.getSharedPreferences().getBoolean("temporaryAdFree", true)){
            // When the timestamp key is missing it reads as 0, the epoch, whose day never equals
            // today. A missing flag therefore gets written as false on the first call.
            long startTime = sharedPreferences.getSharedPreferences().getLong("tempAdFreeTimestamp", 0);
            try{
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(System.currentTimeMillis());
                String currentDate = sdf.format(currentCal.getTime());
                currentCal.setTimeInMillis(startTime);
                String disabledDate = sdf.format(currentCal.getTime());
                Log.w(TAG, "Date today: " + currentDate + " vs date disabled: " + disabledDate);

                // commit() writes synchronously, so the read at the end of the method already sees
                // the cleared flag.
                if (!currentDate.equals(disabledDate)) sharedPreferences.getMainEditor().putBoolean("temporaryAdFree", false).commit();

            }catch (Exception e){
                e.printStackTrace();
                // Fallback if formatting throws: the flag is cleared once at least 24 * 60 * 60 *
                // 1000 = 86,400,000 ms have passed since the stored timestamp.
                long currentTime = System.currentTimeMillis();
                if ((currentTime-startTime) >= (24 * 60 * 60 * 1000)){
                    sharedPreferences.getMainEditor().putBoolean("temporaryAdFree", false).commit();
                }
            }

        }
        // Here a missing key counts as false, unlike the check at the top, which reads a missing
        // key as true.
        return sharedPreferences.getSharedPreferences().getBoolean("temporaryAdFree", false);
    }

    public static boolean isEmailValid(String email)
    {
        // Uses Android's built-in email pattern and requires the whole string to match, not just
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Expects three dash-separated numeric parts: year, month (1-12) and day. Fewer parts throw
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static String getFriendlyDate(String desiredDate){
        String formattedDate = "";

        String[] dateSplit = desiredDate.split("-");
        String year = dateSplit[0];
        String month = dateSplit[1];
        String day = dateSplit[2];

        month = String.valueOf(month);
        // Padding does not change the result. "4" becomes "04" and parses back to 4.
        if (month.length() == 1){
            month = "0" + month;
        }

        String tempMonthNumber="";
        int monthNumber=-1;

        tempMonthNumber = String.valueOf(Integer.parseInt(month));
        monthNumber = Integer.parseInt(tempMonthNumber);

        Log.d(TAG, "DETAILVIEW: Month received is " +monthNumber);

        Calendar cal = Calendar.getInstance();
        // Calendar months start at zero, so month 4 is passed as 3. The time of day stays at the
        // current time, which does not matter because only the date is formatted.
        cal.set(Integer.parseInt(year), monthNumber-1, Integer.parseInt(day));
        Date toDate = new Date(cal.getTimeInMillis());

        // Produces weekday, month name, two-digit day and year, spelled in the saved language.
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("EEEE MMMM dd, yyyy", locale);
        formattedDate = formatter.format(toDate);

        return formattedDate;
    }

    public static String getCurrentTimestamp(){
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Same parsing as getFriendlyDate. Returns epoch milliseconds of that day's local midnight as
     * a string, so two calls on the same date give the same value.
     */
    public static String getUnixTime(String desiredDate){
        String formattedDate = "";

        String[] dateSplit = desiredDate.split("-");

        String year = dateSplit[0];
        String month = dateSplit[1];
        String day = dateSplit[2];

        month = String.valueOf(month);
        if (month.length() == 1){
            month = "0" + month;
        }

        String tempMonthNumber="";
        int monthNumber=-1;

        tempMonthNumber = String.valueOf(Integer.parseInt(month));
        monthNumber = Integer.parseInt(tempMonthNumber);

        Log.d(TAG, "DETAILVIEW: Month received is " +monthNumber);

        Calendar cal = Calendar.getInstance();
        // Hour, minute and second are set to zero here, and milliseconds on the next line. Without
        // the millisecond reset, the current milliseconds would leak into the result.
        cal.set(Integer.parseInt(year), monthNumber-1, Integer.parseInt(day), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        formattedDate = String.valueOf(cal.getTimeInMillis());

        return  formattedDate;
    }

    /**
     * Turns epoch milliseconds into a yyyy-MM-dd string in the device time zone. Month is shifted
     * from zero-based and padded, so a zero-based month of 2 with day 7 gives "-03-07".
     */
    public static String getMySQLDate(long millis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        String mysqlFriendlyDate = "";
        String month = "";
        String day = "";
        String year = String.valueOf(cal.get(Calendar.YEAR));

        int tempMonth = (cal.get(Calendar.MONTH) + 1);
        month = String.valueOf(tempMonth);
        if (month.length() == 1) {month = "0" + month;}

        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {day = "0" + day;}

        mysqlFriendlyDate = year + "-" + month + "-" + day;
        return mysqlFriendlyDate;
    }

    /**
     * Date part built the same way as getMySQLDate, followed by hour (0-23), minute and second.
     */
    public static String getMySQLDateTime(long millis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        String mysqlFriendlyDate = "";
        String month = "";
        String day = "";
        String hour = "";
        String minute = "";
        String seconds = "";
        String year = String.valueOf(cal.get(Calendar.YEAR));

        int tempMonth = (cal.get(Calendar.MONTH) + 1);
        int tempHour = cal.get(Calendar.HOUR_OF_DAY);
        int tempMinute = cal.get(Calendar.MINUTE);
        int tempSeconds = cal.get(Calendar.SECOND);



        month = String.valueOf(tempMonth);
        if (month.length() == 1) {month = "0" + month;}

        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {day = "0" + day;}

        hour = String.valueOf(tempHour);

        minute = String.valueOf(tempMinute);

        seconds = String.valueOf(tempSeconds);

        // Hour, minute and second are joined as String.valueOf gives them.
        mysqlFriendlyDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds;
        return mysqlFriendlyDate;
    }

    /**
     * Returns today's weekday name, for example the full day name in the saved language.
     */
    public static String getCurrentDay(){
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        Calendar calendar = Calendar.getInstance();

        return sdf.format(calendar.getTime());
    }


    /**
     * Hashes each signing certificate with "SHA" (SHA-1 in Java) and Base64-encodes it. trim()
     * removes the newline that Base64.DEFAULT adds.
     */
    public static String checkAppSignature(Context context) {

        String signatureHash = "";

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // With several signatures, each one overwrites signatureHash, so only the last
            // certificate's hash is returned.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureHash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                Log.w(TAG, "SHA1 Signature found");
            }

        } catch (Exception e) {
            //assumes an issue in checking signature., but we let the caller decide on what to do.
            e.printStackTrace();
        }

        return signatureHash;
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte. It returns null only if
     * MD5 is unavailable; a null input throws NullPointerException.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());

            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length << 1);

            // Each byte is split into its high and low 4-bit halves. A byte of 0x3A adds "3" then
            // "a", which keeps leading zeros, so 0x05 gives "05".
            for (byte aMessageDigest : messageDigest) {
                hexString.append(Character.forDigit((aMessageDigest & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit((aMessageDigest & 0x0f), 16));
            }
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a user message plus diagnostics to the server's e-mail endpoint. The work runs on an
     * AsyncTask, while progress and the result are shown on the UI thread through the given
     * context.
     */
    public static void sendEmail(Context context, String message, String email){

        // The constructor runs on the caller's thread, doInBackground runs on a worker thread, and
        // onPreExecute and onPostExecute run on the UI thread.
        class adminMessageTask extends AsyncTask<String, Void, String> {

            private String serverUrl = Common.getServerUrl() + "api/sendEmail.php";
            private Context currentContext;
            private String returnMessage = "";
            private ProgressDialog pdia;
            private String savedUserFCMToken = "";
            private String userMessage, userEmail, appVersion = "";

            adminMessageTask(Context context, String message, String email) {
                currentContext = context;
                userEmail = email;
                userMessage = message;

                try{
                    MySharedPreferences sharedPreferences= new MySharedPreferences(currentContext);
                    // Tries the stored messaging token first, and the Firebase instance token only
                    // when the stored one is empty. A failure at either step leaves an empty token
                    // rather than stopping the send.
                    savedUserFCMToken = sharedPreferences.getSharedPreferences().getString("appFCMToken", "");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    PackageInfo packageInfo = currentContext.getPackageManager().getPackageInfo(currentContext.getPackageName(), 0);
                    appVersion = String.valueOf(packageInfo.versionName);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(savedUserFCMToken)){
                    try{
                        savedUserFCMToken = FirebaseInstanceId.getInstance().getToken();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }


            @Override
            protected String doInBackground(String... params) {
                Log.e(TAG, "To send message next: " + userMessage);

                Map<String, String> postParam = new HashMap<>();
                postParam.put("from",userEmail);
                // The token, app version name and device brand and model are added to the message
                // text, so the recipient sees them with the user's text.
                postParam.put("message", userMessage + " \nFCM Token: " + savedUserFCMToken
                        + "\nApp Version: " + appVersion + " \nPhone: " + Build.BRAND + " " + Build.MODEL);
                try {
                    returnMessage = ServerUtilities.postOnline(serverUrl, postParam);

                    Log.d("back to main activity", "response received is of length " + returnMessage.length());
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }

                return returnMessage;

            }


            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                //ProgressDialog for displaying sending feedback to user
                pdia = new ProgressDialog(currentContext, R.style.MyAlertDialogStyle);
                pdia.setMessage("Sending message...");

                try{
                    pdia.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);

            }

            @Override
            public void onPostExecute(String data) {

                // The dialog is dismissed before the toast so it does not stay on screen after a
                // reply.
                if (pdia != null && pdia.isShowing()) {
                    pdia.dismiss();
                }

                if (!TextUtils.isEmpty(data)){

                    String trimmed = data.trim();
                    Log.d("Server response: ","Reply is "+trimmed);
                    // Only a reply that is exactly "success" after trimming counts as sent. Any
                    // other text shows the message with a period, and an empty reply shows the one
                    // without.
                    if (trimmed.equals("success")){
                        Toast.makeText(currentContext, "Message sent!", Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(currentContext, "Error sending message.", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(currentContext, "Error sending message", Toast.LENGTH_LONG).show();
                }
            }


        }
        //Running the request in background, otherwise we get an android.os.NetworkOnMainThreadException error
        new adminMessageTask(context, message, email).execute();
    }


    /**
     * Returns true when some process at foreground importance lists this app's package. Any
     * exception, for example from an empty or unavailable process list, gives false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInForeground = true;
                        }

                    }
                }
            }

            return isInForeground;
        }catch (Exception e){
            e.printStackTrace();
            return isInForeground;
        }
    }

    /**
     * Upper-cases the first character after any whitespace run and lower-cases the others, leaving
     * whitespace in place. "hELLO wORLD" becomes "Hello World", while "1-SAMUEL" becomes
     * "1-samuel" because '-' is not whitespace.
     */
    public static String toTitleCase(String string){
        if (string == null) {
            return null;
        }

        // Starts in whitespace mode so that the very first non-space character is title-cased.
        boolean whiteSpace = true;
        StringBuilder buffer = new StringBuilder(string);
        final int buffLength = buffer.length();

        for (int i = 0; i < buffLength; ++i) {
            char ch = buffer.charAt(i);

            if (whiteSpace) {

                if (!Character.isWhitespace(ch)) {
                    // Convert to title case and leave whitespace mode.
                    buffer.setCharAt(i, Character.toTitleCase(ch));
                    whiteSpace = false;
                }
            }else{
                if (Character.isWhitespace(ch)) {
                    whiteSpace = true; // Set the mode to whitespace
                }else{
                    buffer.setCharAt(i, Character.toLowerCase(ch));
                }
            }
        }

        return buffer.toString();
    }


}
