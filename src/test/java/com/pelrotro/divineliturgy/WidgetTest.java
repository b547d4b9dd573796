/*
 * Tests the app's two home-screen widgets through Robolectric's ShadowAppWidgetManager, with
 * HostSupport.WidgetHost as an extra shadow. A test creates a widget and runs the update service
 * it starts, then reads the widget's views. Tapping a button fires its PendingIntent, and
 * tapAndRun runs the service this starts; tapForActivity also reads the activity that the service
 * starts. The last test sends the periodic update broadcast in the background and runs the job it
 * schedules instead of a service.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.HostSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.ui.components.Widget_Phrases;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;
import com.pelrotro.divineliturgy.utils.Service_Update_Widget_Phrases;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 19: the two home-screen widgets. */
@Config(shadows = HostSupport.WidgetHost.class)
public class WidgetTest extends AppTestSupport {
    private DBAdapter db;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws InterruptedException {
        // reset() clears the app's data before each test and returns the database the test writes
        // its rows into.
        db = reset();
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Taps a widget button; Android starts the service its PendingIntent names. */
    private void tapAndRun(int widget, int button, Class<? extends Service> service) {
        // Clearing the started services first means runNext finds the service this tap started,
        // not one from an earlier step.
        shadowOf(app()).clearStartedServices();
        widgets.getViewFor(widget).findViewById(button).performClick();
        runNext(service);
    }

    /**
     * Buttons that open the app go through Service_UpdateWidget, which then starts Activity_Main.
     */
    private Intent tapForActivity(int widget, int button) {
        tapAndRun(widget, button, Service_UpdateWidget.class);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theMainWidgetShowsTheDaysGospelAndOpensItsReadingsAndTheBible() {
        // Yesterday is now minus 86400000 ms, one day, written in the app's date format.
        String yesterday = Common.getMySQLDate(System.currentTimeMillis() - 86400000L);
        db.writeCalendar("7", today(), "Theme", "First Reading", "Is 1:1", "The vision of Isaiah", "Green");
        db.writeCalendar("8", today(), "Theme", "Gospel", "Jn 1:1-5", "In the beginning", "Green");
        db.writeCalendar("5", yesterday, "Theme", "Gospel", "Lk 2:1", "In those days", "White");

        // Creating the widget starts its update service, which must run before the widget shows
        // any text.
        int widget = widgets.createWidget(Widget_Main.class, R.layout.widget_layout);
        runNext(Service_UpdateWidget.class);
        View view = widgets.getViewFor(widget);
        // The date is formatted in English as, for example, "Jan 05, 2024".
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()), text(view, R.id.gospelDate));
        assertEquals("Jn 1:1-5", text(view, R.id.gospelVerse));
        assertEquals("In the beginning", text(view, R.id.gospelText));
        assertEquals("Readings", text(view, R.id.daysReadings));
        assertEquals("The Bible (CPDV)", text(view, R.id.bibleView));

        // leftContent steps back one day to yesterday's Gospel, and rightContent steps forward
        // again to today's.
        tapAndRun(widget, R.id.leftContent, Service_UpdateWidget.class);
        assertEquals("In those days", text(widgets.getViewFor(widget), R.id.gospelText));
        tapAndRun(widget, R.id.rightContent, Service_UpdateWidget.class);
        assertEquals("In the beginning", text(widgets.getViewFor(widget), R.id.gospelText));

        // The widget shows today's Gospel, so opening it passes that reading's id "8" and text
        // rather than the first reading's.
        Intent reading = tapForActivity(widget, R.id.gospelText);
        assertEquals("singlecal", reading.getStringExtra("showView"));
        assertEquals("8", reading.getStringExtra("readid"));
        assertEquals("In the beginning", reading.getStringExtra("readtext"));
        assertEquals(today(), tapForActivity(widget, R.id.daysReadings).getStringExtra("readdate"));
        assertEquals("bibleView", tapForActivity(widget, R.id.bibleView).getStringExtra("showView"));
    }

    @Test
    public void thePhrasesWidgetShowsAPhraseTheNextOneAndOpensIt() {
        db.writePhrase("1", "Be still, and know that I am God.", "Psalm 46:10", "Peace", "0", "0");
        db.writePhrase("2", "Rejoice in the Lord always.", "Philippians 4:4", "Joy", "0", "1");
        db.writePhrase("3", "Pray without ceasing.", "1 Thessalonians 5:17", "Prayer", "0", "0");

        // The widget starts on phrase 1.
        int widget = widgets.createWidget(Widget_Phrases.class, R.layout.widget_layout_phrases);
        runNext(Service_Update_Widget_Phrases.class);
        assertEquals("Be still, and know that I am God.", text(widgets.getViewFor(widget), R.id.randomPhraseText));
        assertEquals("Tap to view in full", text(widgets.getViewFor(widget), R.id.instruction));

        // The randomVerse button moves to the next phrase, 2 after 1.
        tapAndRun(widget, R.id.randomVerse, Service_Update_Widget_Phrases.class);
        String next = text(widgets.getViewFor(widget), R.id.randomPhraseText);
        assertEquals("Rejoice in the Lord always.", next);

        // Tapping the text opens the full verse view with the phrase currently shown and leaves
        // the widget on that phrase.
        tapAndRun(widget, R.id.randomPhraseText, Service_Update_Widget_Phrases.class);
        Intent verse = shadowOf(app()).getNextStartedActivity();
        assertEquals(Activity_Random_Verses.class.getName(), verse.getComponent().getClassName());
        assertEquals(next, verse.getStringExtra("phText"));
        assertFalse(verse.getStringExtra("phSource").isEmpty());
        assertEquals(next, text(widgets.getViewFor(widget), R.id.randomPhraseText));
    }

    @Test
    public void inTheBackgroundAnUpdateRedrawsBothWidgetsThroughAJob() {
        db.writeCalendar("8", today(), "Theme", "Gospel", "Jn 1:1-5", "In the beginning", "Green");
        db.writePhrase("1", "Be still, and know that I am God.", "Psalm 46:10", "Peace", "0", "0");
        int widget = widgets.createWidget(Widget_Main.class, R.layout.widget_layout);
        int phrases = widgets.createWidget(Widget_Phrases.class, R.layout.widget_layout_phrases);
        // In the background an update is handled by a job, so runJob, not runNext, is what redraws
        // each widget.
        background();
        // Android's periodic update, delivered to each provider alone.
        new Widget_Main().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        runJob();
        assertEquals("In the beginning", text(widgets.getViewFor(widget), R.id.gospelText));

        new Widget_Phrases().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{phrases}));
        runJob();
        assertEquals("Be still, and know that I am God.", text(widgets.getViewFor(phrases), R.id.randomPhraseText));
        // A phrase drawn by the job can still be opened by a tap, like one drawn by the service.
        tapAndRun(phrases, R.id.randomPhraseText, Service_Update_Widget_Phrases.class);
        Intent verse = shadowOf(app()).getNextStartedActivity();
        assertEquals(Activity_Random_Verses.class.getName(), verse.getComponent().getClassName());
        assertEquals("Be still, and know that I am God.", verse.getStringExtra("phText"));
    }
}
