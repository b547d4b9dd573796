/*
 * Wraps the app's private preferences file named "preferences" and holds the key names other code
 * reads and writes. The constructor gets the file once and opens one editor. getMainEditor returns
 * that same editor on every call, so puts made through several calls collect in it until apply or
 * commit.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MySharedPreferences {

    /**
     * Both keys store epoch milliseconds as strings and are written only when a gospel
     * notification is posted.
     */
    public static final String GOSPEL_TIME = "latestGospelAlertTime", GOSPEL_DATE = "latestGospelDateMillis";
    public static final String PREFS_CHOSEN_LANGUAGE = "chosenLanguage";
    public static final String PREFS_CURRENT_FONT = "currentFontType";
    public static final String PREFS_FCM_TOKEN = "fcmToken";
    public static final String PREFS_SAVED_LICENCE_KEY = "savedLicenceKey";
    public static final String PREFS_SAVED_ALERT_TIME = "savedAlertTime";
    public static final String PREFS_NEXT_ALARM_TIME = "nextAlarmTime";
    public static final String PREFS_SAVED_USER_NAME = "savedUserName";
    public static final String PREFS_SAVED_USER_EMAIL = "savedUserEmail";
    public static final String PREFS_LATEST_APP_VERSION = "latestAppVersion";
    public static final String PREFS_PREMIUM_VERSION_ACTIVATED = "adFreeActivated";
    //Whether to allow random verse alerts or not
    public static final String PREFS_SHOW_RANDOM_VERSES = "showRandomVerses";
    public static final String PREFS_RANDOM_VERSES_TIME_SHOWN = "randomVerseTimeShown";
    //Time interval between next random verse alert
    public static final String PREFS_SHOW_RANDOM_VERSES_INTERVAL = "randomVersesInterval";
    public static final String PREFS_REWARDED_AD_ENABLED = "rewardedAdEnabled";
    /**
     * Package-private, unlike the other keys. It holds the boolean that the navigation drawer
     * header checkbox reads and writes.
     */
    static final String PREFS_DYNAMIC_HEADER_BG = "dynamicHeaderBgColor";
    public static final String PREFS_TEMP_AD_FREE_ENABLED = "temporaryAdFree";
    public static final String PREFS_TEMP_AD_FREE_TIMESTAMP = "tempAdFreeTimestamp";
    public static final String PREFS_TO_UPDATE_FCM_TOKEN = "toUpdateFCM";
    public static final String PREFS_APP_FCM_TOKEN = "appFCMToken";
    private static final String PREFS_NAME = "preferences";
    private static final String TAG = "MySharedPreferences";
    /**
     * Hold a reference to the shared preferences
     */
    private SharedPreferences settings;
    /**
     * Created once per instance, so two MySharedPreferences objects hold separate editors whose
     * pending changes are not shared until one applies them.
     */
    private SharedPreferences.Editor editor;

    public MySharedPreferences(Context context) {
        Log.v(TAG, "Initialization of shared preferences class");
        setSharedPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        setMainEditor(getSharedPreferences().edit());
    }

    /**
     * Logs at verbose level on every call, including the read made each time the drawer header is
     * drawn.
     */
    public SharedPreferences getSharedPreferences() {
        Log.v(TAG, "Get shared prefences");
        return settings;
    }

    private void setSharedPreferences(SharedPreferences settings) {
        this.settings = settings;
    }

    public SharedPreferences.Editor getMainEditor() {
        return editor;
    }

    private void setMainEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }
}
