/*
 * Checks the daily readings tab of Activity_Main through its views: the rows of the calendar list,
 * the theme and title text, the colour indicator, and the date picker opened from the title. Each
 * test seeds the database with writeDay or writeCalendar before startMain, so the rows are in
 * place when the activity first loads the day. The static helpers row, rowTitle and text are
 * shared with other test classes. rowTitle asks the adapter to build a row, while row reads one
 * the list has already laid out, so clicks and presses use row and only the first two positions.
 */
package com.pelrotro.divineliturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;
import com.pelrotro.divineliturgy.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 3: the daily readings tab. */
public class DailyReadingsTest extends CalendarTestBase {

    @Test
    public void showsTodaysReadingsWithThemeAndDayColour() throws Exception {
        // writeDay seeds one day; the assertions expect three readings from it, numbered up from
        // the given id: First Reading 9001, Psalm 9002 and Gospel 9003.
        writeDay(9001, today(), "Test theme", "Violet");
        Activity_Main main = startMain("en");

        assertEquals("First Reading - Verses 9001", rowTitle(main, 0));
        assertEquals("Gospel - Verses 9003", rowTitle(main, 2));
        assertEquals("Test theme", text(main, R.id.themeOfDay));
        assertEquals(Common.getFriendlyDate(today()), text(main, R.id.topTitle));
        // Violet is expected to show as rgb(210, 40, 225) on the indicator's plain colour
        // background.
        assertEquals(Color.rgb(210, 40, 225), ((ColorDrawable) main.findViewById(R.id.colorIndicator).getBackground()).getColor());
    }

    @Test
    public void aDayWithoutAGospelOpensWithNoReadingsListed() throws Exception {
        // Only a first reading and a psalm are written for today, so with no Gospel row the list
        // is expected to get no adapter at all rather than show these two.
        db().writeCalendar("9001", today(), "Test theme", "First Reading", "Verses 9001", "First text", "Red");
        db().writeCalendar("9002", today(), "Test theme", "Psalm", "Verses 9002", "Psalm text", "Red");
        Activity_Main main = startMain("en");

        assertNull(((ListView) main.findViewById(R.id.calendarList)).getAdapter());
    }

    @Test
    public void theTitlePicksAnotherDateAndADateWithoutReadingsKeepsTheList() throws Exception {
        writeDay(9001, today(), "Test theme", "Violet");
        // A second day, ids 9101 to 9103, is the date the picker will choose below.
        writeDay(9101, "2026-01-05", "Picked theme", "Green");
        Activity_Main main = startMain("en");

        // DatePicker months count from zero, so 0 is January.
        pickDate(main, 2026, 0, 5);
        assertEquals("Gospel - Verses 9103", rowTitle(main, 2));
        assertEquals("Picked theme", text(main, R.id.themeOfDay));
        assertEquals(Common.getFriendlyDate("2026-01-05"), text(main, R.id.topTitle));
        assertEquals(Color.rgb(90, 219, 87), ((ColorDrawable) main.findViewById(R.id.colorIndicator).getBackground()).getColor());

        // 2026-01-06 has no rows, so the list, title and day are expected to stay on the 5th
        // instead of emptying.
        pickDate(main, 2026, 0, 6);
        assertEquals("Gospel - Verses 9103", rowTitle(main, 2));
        assertEquals(Common.getFriendlyDate("2026-01-05"), text(main, R.id.topTitle));
    }

    @Test
    public void tappingAReadingOpensItsDetail() throws Exception {
        writeDay(9001, today(), "Test theme", "Violet");
        Activity_Main main = startMain("en");

        // Row 1 is the psalm; the click replaces the content frame with a Fragment_SingleView once
        // the main looper is idled.
        row(main, 1).performClick();
        idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SingleView);
        // The detail title joins type and verses with a bare hyphen, unlike the list's " - ".
        assertEquals("Psalm-Verses 9002", text(main, R.id.topTitle));
        assertEquals("Psalm text of Test theme", text(main, R.id.contentView));
    }

    @Test
    public void aLongPressSelectsReadingsToShare() throws Exception {
        writeDay(9001, today(), "Test theme", "Violet");
        Activity_Main main = startMain("en");

        // A long press puts the list into selection mode: each row shows its checkbox and the
        // toolbar shows share_multiple.
        pressAndLift(main, 0);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.checkBox).getVisibility());
        assertTrue(Activity_Main.myToolbar.getMenu().findItem(R.id.share_multiple).isVisible());
        // In selection mode a click adds a row to the selection instead of opening it, so the
        // psalm joins row 0.
        row(main, 1).performClick();
        shadowOf(main).clickMenuItem(R.id.share_multiple);
        idle();

        // The share goes through a chooser, so the text sits on the wrapped intent in
        // EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected form: friendly date and a colon, then one "type - verses" line per chosen
        // reading in list order, then "Via" and the short app URL; after sharing, the menu item is
        // hidden again.
        assertEquals(Common.getFriendlyDate(today()) + ":\nFirst Reading - Verses 9001\nPsalm - Verses 9002\nVia "
                + main.getString(R.string.shortAppURL), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(Activity_Main.myToolbar.getMenu().findItem(R.id.share_multiple).isVisible());
    }

    /** A finger held on a row for the long-press time, then lifted. */
    private static void pressAndLift(Activity_Main main, int position) {
        ListView list = main.findViewById(R.id.calendarList);
        View row = row(main, position);
        // getLeft and getTop are relative to the list, so this is the row's centre in the
        // coordinates the list's dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        ShadowChoreographer.setPaused(true); // the screen redraws at its frame rate, as on a device
        // Down and up use the same down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by exactly the long-press timeout lets the list's pending
        // long-press check run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowChoreographer.setPaused(false);
        // One frame delay after unpausing lets the redraws queued during the press run.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private static void pickDate(Activity_Main main, int year, int month, int day) {
        // Tapping the top title opens the date dialog; its DatePicker and submit view are found by
        // id in the latest dialog shown.
        main.findViewById(R.id.topTitle).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.sermonDatePick)).updateDate(year, month, day);
        picker.findViewById(R.id.submitView).performClick();
        // Submitting must close the dialog, whether or not the chosen date has readings.
        assertFalse(picker.isShowing());
    }

    /** A row on the screen (the first two fit). */
    static View row(Activity_Main main, int position) {
        return ((ListView) main.findViewById(R.id.calendarList)).getChildAt(position);
    }

    static String rowTitle(Activity_Main main, int position) {
        ListView list = main.findViewById(R.id.calendarList);
        // Building the row through the adapter also reaches positions that are not laid out on
        // screen, such as the Gospel at 2.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.titleRow)).getText().toString();
    }

    static String text(Activity_Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
