package com.pelrotro.divineliturgy;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_Bible;
import com.pelrotro.divineliturgy.ui.Fragment_Daily_Readings;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.ui.components.Widget_Phrases;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's background work (AsyncTask, Volley) finish while the main looper runs. Tests that
 * extend it start with the server stand-in running and the app's statics cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static final AtomicInteger unfinishedTasks = new AtomicInteger();
    private static final ExecutorService taskThread = Executors.newSingleThreadExecutor();
    /** Runs the app's AsyncTasks one after another, as AsyncTask.execute does, counting them. */
    private static final Executor countedTasks = task -> {
        unfinishedTasks.incrementAndGet();
        taskThread.execute(() -> {
            try {
                task.run();
            } finally {
                unfinishedTasks.decrementAndGet();
            }
        });
    };

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void startClean() {
        clearAppStatics();
    }

    /** Runs the main looper until done holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lets the app's background work (a data setup goes on from one task to the next) end within
     * the test that started it; a result posted later would reach the next test's new app.
     */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        do {
            waitFor(() -> unfinishedTasks.get() == 0);
            shadowOf(Looper.getMainLooper()).idle(); // the last task's result, which may start another
        } while (unfinishedTasks.get() > 0);
    }

    /**
     * Drops what an earlier test showed, then clears the app's static state that outlives one test
     * in the JVM.
     */
    private static void clearAppStatics() {
        ShadowPausedAsyncTask.overrideExecutor(countedTasks);
        ShadowToast.reset();
        ShadowDialog.reset();
        SQLiteDatabase db = ReflectionHelpers.getStaticField(DBAdapter.class, "db");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(DBAdapter.class, "db", null); // else it stays on the last test's database
        // earlier tests' screens stay registered on the old instance and would answer broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataSetup.class, "dataSavingDialog", null);
        for (String flag : new String[]{"generalViewActive", "searchViewActive", "calendarViewActive",
                "bibleViewActive", "genSearchViewActive", "randomVersesDialogue"}) {
            ReflectionHelpers.setStaticField(Activity_Main.class, flag, false);
        }
        for (String field : new String[]{"tabToShow", "requestedDate"}) {
            ReflectionHelpers.setStaticField(Activity_Main.class, field, null);
        }
        Activity_Main.MENU_REQUEST = "mainmenu";
        Fragment_Daily_Readings.AD_Readings = null;
        ReflectionHelpers.setStaticField(Fragment_Bible.class, "chosenTestament", "OT");
        Common.myFont = null;
        Common.preloadedSearchObjects.clear();
        for (List<?> cache : new List<?>[]{Common.preloadedBookmarkObjects, Common.preloadedPrayerObjects,
                Common.preloadedHolyDayObjects, Common.preloadedPhraseObjects, Common.preloadedSeasonObjects,
                Common.preloadedMassOrderObjects, Common.preloadedRosaryObjects, Common.preloadedCommandmentObjects,
                Common.preloadedSacramentObjects, Common.preloadedGenSearchObjects, Common.preloadedCalObjects}) {
            cache.clear();
        }
        Widget_Main.currentId = "";
        Widget_Main.currentDate = null;
        Widget_Phrases.currentId = null;
    }
}
