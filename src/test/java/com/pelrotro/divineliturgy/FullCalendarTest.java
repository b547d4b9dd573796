/*
 * Checks the full calendar tab, reached through the radioFull button and shown on ViewPager page
 * 2. Days are seeded on the 10th of last, this and next month, so there are readings on both sides
 * of today and none in the month after next. prevMonth and nextMonth step one month at a time; a
 * step into a month with no readings shows a toast and keeps the current month. Tapping a day
 * moves the pager back to page 0 with that day's readings.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.DailyReadingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Job 6: the full calendar tab, a month of Gospel days. */
public class FullCalendarTest extends CalendarTestBase {

    @Test
    public void showsAMonthStepsThroughMonthsAndOpensATappedDayInTheDailyTab() throws Exception {
        writeDay(9001, today(), "Today theme", "Violet");
        writeDay(9101, day(-1), "Last month theme", "Green");
        writeDay(9201, day(1), "Next month theme", "White");
        Activity_Main main = startMain("en");
        main.findViewById(R.id.radioFull).performClick();
        idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(month(0), text(main, R.id.monthTitle));
        // dayTheme lower-cases the text, so the check holds whether or not the seeded day falls on
        // a Sunday.
        assertEquals("today theme", dayTheme(main));

        main.findViewById(R.id.prevMonth).performClick();
        idle();
        assertEquals(month(-1), text(main, R.id.monthTitle));
        assertEquals("last month theme", dayTheme(main));

        main.findViewById(R.id.nextMonth).performClick();
        // Two steps forward from last month land on next month.
        main.findViewById(R.id.nextMonth).performClick();
        idle();
        assertEquals(month(1), text(main, R.id.monthTitle));

        // The month after next has no rows, so the toast names it and the title stays on next
        // month.
        main.findViewById(R.id.nextMonth).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("No readings for " + month(2)));
        assertEquals(month(1), text(main, R.id.monthTitle));

        RecyclerView days = main.findViewById(R.id.fullCalendarList);
        // Position 0 is the only seeded day of the shown month, next month's 10th.
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Next month theme", text(main, R.id.themeOfDay));
        assertEquals(Common.getFriendlyDate(day(1)), text(main, R.id.topTitle));
    }

    /** The 10th of the month this many months from now. */
    private static String day(int months) {
        Calendar day = Calendar.getInstance();
        // The 10th exists in every month, so after adding months the date stays inside the target
        // month and matches what month(months) names.
        day.set(Calendar.DAY_OF_MONTH, 10);
        day.add(Calendar.MONTH, months);
        return Common.getMySQLDate(day.getTimeInMillis());
    }

    private static String month(int months) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 10);
        day.add(Calendar.MONTH, months);
        // English month name and year, such as "January 2026", as the month title shows it.
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** The first day's theme, lower-cased: Sundays show it in capitals, other days in title case. */
    private static String dayTheme(Activity_Main main) {
        RecyclerView days = main.findViewById(R.id.fullCalendarList);
        return ((TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.themeView)).getText().toString()
                .toLowerCase(Locale.ENGLISH);
    }
}
