/*
 * Robolectric tests for the activity started when power is connected and for the random-verse
 * activity. setUp empties the app database through reset and writes two phrases, and their
 * last-shown times decide which one the power screen picks. Both screens then go through
 * checkActions, which toggles the favourite flag in the database and checks the share chooser. It
 * also follows the two buttons that leave the screen and closes a second instance from its menu. A
 * third test turns the random-verse preference off and checks that no activity starts.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.HostSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_On_Charge;
import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.Activity_Settings;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 21 and 22: the screen shown while charging and the random-verse screen. */
public class PowerScreenTest extends AppTestSupport {
    /**
     * Each setUp replaces this with the freshly reset database, and favourite reads through it.
     */
    private DBAdapter db;

    @Before
    public void setUp() throws InterruptedException {
        db = reset();
        // Phrase 1 was last shown an hour ago (3600000 ms) and phrase 2 at time 0, so phrase 2 is
        // the least recently shown.
        db.writePhrase("1", "Be still, and know that I am God.", "Psalm 46:10", "Peace", String.valueOf(System.currentTimeMillis() - 3600000L), "0");
        db.writePhrase("2", "Rejoice in the Lord always.", "Philippians 4:4", "Joy", "0", "0");
    }

    private static String favourite(DBAdapter db, String id) {
        Cursor row = db.getPhrases(Long.parseLong(id));
        // The result of moveToFirst is not checked, so the id must exist.
        row.moveToFirst();
        String value = row.getString(row.getColumnIndexOrThrow("phFavourite"));
        row.close();
        return value;
    }

    /** The favourite, share, the two buttons that leave the screen, and the menu's Close. */
    private void checkActions(Activity activity, String id, String shared) {
        shadowOf(activity).clickMenuItem(R.id.favourite);
        // Each tap flips phFavourite between "0" and "1" and shows a toast with the result.
        assertEquals("1", favourite(db, id));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.favourite);
        assertEquals("0", favourite(db, id));
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.Share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser, and the share intent itself is in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared + " via Divine Liturgy", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.goToSettings).performClick();
        assertEquals(Activity_Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.goToApp).performClick();
        assertEquals(Activity_Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Leaving for the main activity also finishes this screen.
        assertTrue(activity.isFinishing());

        // The first instance is already finishing, so Close is checked on a fresh one built from
        // the same intent.
        Activity closing = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup().get();
        shadowOf(closing).clickMenuItem(R.id.Close);
        assertTrue(closing.isFinishing());
    }

    @Test
    public void connectingPowerShowsTheLeastRecentlyShownPhrase() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // waitFor polls until the broadcast has led to a started activity; peek leaves that start
        // queued for the next line.
        AppTestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(Activity_On_Charge.class.getName(), shown.getComponent().getClassName());

        ActivityController<Activity_On_Charge> screen = Robolectric.buildActivity(Activity_On_Charge.class, shown).setup();
        // Advancing the main looper by three seconds runs work posted with delays up to that
        // length before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Rejoice in the Lord always.", text(screen.get().getWindow().getDecorView(), R.id.phraseText));
        checkActions(screen.get(), "2", "Rejoice in the Lord always.");
    }

    @Test
    public void noScreenWhenRandomVersesAreTurnedOff() {
        // AsyncTasks now run at once on the calling thread, so idling the main looper is enough to
        // see that nothing started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs().getMainEditor().putBoolean("showRandomVerses", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theRandomVerseScreenShowsTheVerseWithSourceAndTags() {
        // The registered widget gives the screen an id to pass to the widget update service.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Widget_Main.class, R.layout.widget_layout);
        // Services started so far are dropped, so nextService sees the one this screen starts.
        shadowOf(app()).clearStartedServices();
        Intent verse = new Intent(app(), Activity_Random_Verses.class).putExtra("_id", "1")
                .putExtra("phText", "Be still, and know that I am God.").putExtra("phSource", "Psalm 46:10")
                .putExtra("phTags", "Peace").putExtra("phFavourite", "0");
        ActivityController<Activity_Random_Verses> screen = Robolectric.buildActivity(Activity_Random_Verses.class, verse).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The text joins the phrase, a blank line, the source and the tags.
        assertEquals("Be still, and know that I am God.\n\nPsalm 46:10\nPeace",
                text(screen.get().getWindow().getDecorView(), R.id.phraseText));
        assertArrayEquals(new int[]{widget},
                nextService(Service_UpdateWidget.class).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        checkActions(screen.get(), "1", "Be still, and know that I am God.");
    }
}
