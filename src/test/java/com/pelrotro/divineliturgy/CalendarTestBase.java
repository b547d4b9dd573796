package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Splash;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The app as a user first starts it (launcher activity, language choice, Activity_Main, data
 * setup), on a fresh install: clears the app's statics that outlive a test in one JVM.
 */
public abstract class CalendarTestBase extends AppTestSupport {

    static final String SERVER_URL = "divineliturgy.serverUrl";
    private static final File SERVER_DATA = new File("target/stand-in-data");
    private static String secondServer;
    private final String serverUrl = System.getProperty(SERVER_URL);

    @Before
    public void answeredTheRandomVersesPrompt() {
        // a user who has answered the random-verses prompt (job 15 removes it)
        prefs().edit().putInt("randomVersesInterval", 1).commit();
    }

    @After
    public void restoreServer() {
        if (serverUrl != null) {
            System.setProperty(SERVER_URL, serverUrl);
        }
    }

    /**
     * Points the app at a second stand-in whose data folder (laid out like stubs/server/data) holds
     * what the test wrote there: content for the file at path.
     */
    static void serverWith(String path, String content) throws Exception {
        File file = new File(SERVER_DATA, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        if (secondServer == null) {
            secondServer = StandInServer.startWithData(SERVER_DATA);
        }
        System.setProperty(SERVER_URL, secondServer);
    }

    /** The app's database, as its own classes open it. */
    static DBAdapter db() {
        return new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    static SharedPreferences prefs() {
        return new MySharedPreferences(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    static String today() {
        return Common.getMySQLDate(System.currentTimeMillis());
    }

    /** Stores a day of readings: First Reading, Psalm, Gospel, ids from firstId on. */
    static void writeDay(int firstId, String date, String theme, String color) {
        DBAdapter db = db();
        String[] categories = {"First Reading", "Psalm", "Gospel"};
        for (int i = 0; i < 3; i++) {
            db.writeCalendar(String.valueOf(firstId + i), date, theme, categories[i], "Verses " + (firstId + i),
                    categories[i] + " text of " + theme, color);
        }
    }

    /**
     * A first start from the launcher activity (intent: what the launch carries): the language
     * chosen on Activity_Splash, then Activity_Main, which it starts.
     */
    static Activity_Main launch(String language, Intent intent) {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class, intent).setup().get();
        String name = new Locale(language).getDisplayLanguage(Locale.ENGLISH);
        splash.findViewById(splash.getResources().getIdentifier("radio" + name, "id", splash.getPackageName())).performClick();
        return Robolectric.buildActivity(Activity_Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The main screen after a first start, once its data setup is done. */
    static Activity_Main startMain(String language, Intent intent) throws InterruptedException {
        Activity_Main main = launch(language, intent);
        waitForDataSetup();
        return main;
    }

    static Activity_Main startMain(String language) throws InterruptedException {
        return startMain(language, new Intent());
    }

    /** The data setup ends with "phrases loaded!" (and the calendar, when today is not stored). */
    static void waitForDataSetup() throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast("phrases loaded!") && !progressShowing());
    }

    static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
