/*
 * Drives the navigation drawer of Activity_Main by item position and checks the list each item
 * opens: prayers, holy days, seasons, mass order, rosary, commandments, sacraments, favourites and
 * notes. Tests seed rows with DBAdapter writes before startApp, then move and read the genList
 * RecyclerView through the drawer, rows, tapRow and menu steps inherited from UserSteps. The
 * season and rosary lists start filtered to what is current today, and a click on the filterChk
 * checkbox shows every row. The last test also checks the share text and the day-colour option on
 * the drawer's header row.
 */
package com.pelrotro.divineliturgy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_All_Calendar;
import com.pelrotro.divineliturgy.ui.Fragment_Notes;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Jobs 9 and 13: the drawer's lists, their filters, details and refresh; the drawer itself. */
public class DrawerListsTest extends UserSteps {

    @Test
    public void prayersAreListedByCategoryAndOpenInDetail() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 1);

        Spinner categories = main.findViewById(R.id.prayerCatChooser);
        // Three categories are expected in the spinner, with Marian at position 1.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Marian", categories.getAdapter().getItem(1));
        // The list only shows the chosen category's prayers after the looper is idled.
        categories.setSelection(1);
        idle();
        RecyclerView list = main.findViewById(R.id.genList);
        assertEquals(asList("Prayer to Mary, Mother of God", "Prayer at the Manger"), rows(list));

        tapRow(list, 1);
        assertEquals("Prayer at the Manger", text(main, R.id.topTitle));
        assertTrue(text(main, R.id.contentView).startsWith("Mary, you kept all these things"));
    }

    @Test
    public void seasonsShowTheCurrentOneUntilAllAreAskedFor() throws Exception {
        DBAdapter db = db();
        // today(n) is n days from now: the first season runs from today to today+3, the second
        // starts tomorrow, so only the first counts as current.
        db.writeSeason("1", "Season from today", today(0), today(3), "It starts today.");
        db.writeSeason("2", "Season from tomorrow", today(1), today(9), "It starts tomorrow.");
        Activity_Main main = startApp();
        drawer(main, 3);

        CheckBox filter = main.findViewById(R.id.filterChk);
        RecyclerView list = main.findViewById(R.id.genList);
        assertEquals("Viewing the current season", filter.getText().toString());
        // A season row shows its title, then its friendly start and end dates.
        assertEquals(asList("Season from today | " + Common.getFriendlyDate(today(0)) + " to "
                + Common.getFriendlyDate(today(3))), rows(list));

        filter.performClick();
        idle();
        assertEquals("Viewing all seasons", filter.getText().toString());
        assertEquals(2, rows(list).size());
        tapRow(list, 1);
        assertEquals("Season from tomorrow", text(main, R.id.topTitle));
        assertTrue(text(main, R.id.contentView).endsWith("It starts tomorrow."));
    }

    @Test
    public void rosaryShowsTodaysMysteriesUntilAllAreAskedFor() throws Exception {
        // English weekday names, as the rosary rows list the days each mystery is said on.
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String todayName = weekday.format(new Date());
        // 86400000 ms is one day, giving tomorrow's weekday name.
        String tomorrowName = weekday.format(new Date(System.currentTimeMillis() + 86400000L));
        DBAdapter db = db();
        // This mystery lists two days with today's second, so the filter is expected to match a
        // day anywhere in the comma-separated list.
        db.writeRosary("1", "Mystery of today", "Said today.", tomorrowName + ", " + todayName, "Test");
        db.writeRosary("2", "Mystery of tomorrow", "Said tomorrow.", tomorrowName, "Test");
        Activity_Main main = startApp();
        drawer(main, 5);

        CheckBox filter = main.findViewById(R.id.filterChk);
        RecyclerView list = main.findViewById(R.id.genList);
        assertEquals("Viewing today's mysteries", filter.getText().toString());
        assertEquals(asList("Mystery of today | Said today."), rows(list));

        filter.performClick();
        idle();
        assertEquals("Viewing all mysteries", filter.getText().toString());
        assertEquals(asList("Mystery of today | Said today.", "Mystery of tomorrow | Said tomorrow."), rows(list));
        tapRow(list, 1);
        // The detail is the text followed by "To be recited on" and the mystery's days.
        assertEquals("Said tomorrow. To be recited on " + tomorrowName, text(main, R.id.contentView));
    }

    @Test
    public void refreshReplacesAListWithTheServersRows() throws Exception {
        // A commandment held only locally, which Refresh is expected to drop.
        db().writeCommandment("1", "Stale commandment", "Kept only on this phone.");
        Activity_Main main = startApp();
        drawer(main, 6);
        RecyclerView list = main.findViewById(R.id.genList);
        assertEquals(asList("Stale commandment"), rows(list));

        menu(main, R.id.Refresh);
        // The list is hidden while the download runs, so its return to VISIBLE marks the end.
        AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(10, rows(list).size());
        assertEquals("First Commandment", rows(list).get(0));
    }

    @Test
    public void theOtherListsShowTheirRows() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DBAdapter db = db();
        // Only the current year's feast is expected in the holy day list; last year's is left out.
        db.writeHolyDay("1", (year - 1) + "-08-15", "Feast of last year");
        db.writeHolyDay("2", year + "-12-08", "Feast of this year");
        Activity_Main main = startApp();
        RecyclerView list;

        drawer(main, 2);
        list = main.findViewById(R.id.genList);
        assertEquals(asList("Feast of this year | " + Common.getFriendlyDate(year + "-12-08")), rows(list));
        drawer(main, 4);
        list = main.findViewById(R.id.genList);
        assertEquals("Entrance and Greeting", rows(list).get(0));
        drawer(main, 7);
        list = main.findViewById(R.id.genList);
        assertEquals(7, rows(list).size());
        tapRow(list, 0);
        assertEquals("Baptism", text(main, R.id.topTitle));

        drawer(main, 9);
        // With no favourites yet the app shows a toast instead of a list.
        assertTrue(ShadowToast.showedToast("No information yet"));
        drawer(main, 0);
        ListView readings = main.findViewById(R.id.calendarList);
        // Row 0 of today's readings is opened and marked with the favourite menu item; the
        // favourites list then shows it as date, "type-verses" and text.
        readings.getAdapter().getView(0, null, readings).performClick();
        idle();
        menu(main, R.id.favourite);
        drawer(main, 9);
        list = main.findViewById(R.id.genList);
        assertEquals(asList(Common.getFriendlyDate(today(0)) + " | Gospel-John 3:16-18 \n \nGod so loved the world."),
                rows(list));
        tapRow(list, 0);
        assertEquals(Common.getFriendlyDate(today(0)), text(main, R.id.topTitle));
        assertTrue(text(main, R.id.contentView).endsWith("God so loved the world."));
    }

    @Test
    public void drawerNavigatesSharesTheAppAndColoursItsHeader() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Notes);
        drawer(main, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_All_Calendar);
        // The action bar title follows the chosen drawer item.
        assertEquals("Calendar", main.getSupportActionBar().getTitle().toString());

        drawer(main, 12);
        assertEquals("Please download Divine Liturgy from https://example.org/divineliturgy", sharedText(main));

        ListView drawer = main.findViewById(R.id.left_drawer);
        // The day-colour checkbox sits in the drawer's first child, its header row.
        CheckBox dynamicColour = drawer.getChildAt(0).findViewById(R.id.dynamicColorState);
        assertTrue(!dynamicColour.isChecked());
        dynamicColour.performClick();
        assertTrue(ShadowToast.showedToast("Day colour header enabled"));
        // The header is built again through the adapter so its colour reflects the option just
        // turned on.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(android.graphics.Color.rgb(90, 219, 87), // today's Gospel is Green
                ((ColorDrawable) header.findViewById(R.id.entireSideBarHeader).getBackground()).getColor());
    }
}
