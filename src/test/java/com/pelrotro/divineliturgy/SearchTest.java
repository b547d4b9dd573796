/*
 * Drives the calendar search screen inside Activity_Main: searchScreen seeds today's day and opens
 * the Search fragment from the menu, and search types into the term field and taps submit. The
 * tests then read the result list, the toasts and the detail that a result opens.
 * findsReadingsByAWordAndOpensOne also uses cursorsLeftOpen, which reads Robolectric's CloseGuard
 * errors to confirm that the search fragment closed every cursor it opened.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.AppTestSupport.waitFor;
import static com.pelrotro.divineliturgy.DailyReadingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_SearchView;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 7: the calendar search. */
public class SearchTest extends CalendarTestBase {

    @Test
    public void findsReadingsByAWordAndOpensOne() throws Exception {
        // Every test starts from a day written for today with id 9001, so results come only from
        // that day's rows.
        Activity_Main main = searchScreen();

        search(main, "Gospel text");
        // search does not idle, so the test polls with waitFor until the list holds its single row
        // instead of reading the list at once.
        waitFor(() -> ((ListView) main.findViewById(R.id.searchList)).getCount() == 1);
        ListView results = main.findViewById(R.id.searchList);
        assertEquals("Gospel - Verses 9003", ((TextView) results.getChildAt(0).findViewById(R.id.titleRow)).getText().toString());
        // Checked after the list is shown: any cursor the search fragment left unclosed would
        // appear here as a CloseGuard error.
        assertEquals(0, cursorsLeftOpen());

        // Clicking a result must swap the content frame to Fragment_SingleView, and that view must
        // show the full text of the matched reading.
        results.getChildAt(0).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SingleView);
        assertEquals("Gospel text of Search theme", text(main, R.id.contentView));
    }

    @Test
    public void anEmptySearchTextOrAWordNotFoundIsToldToTheUser() throws Exception {
        Activity_Main main = searchScreen();

        // Whitespace-only input counts as empty, so it gets the prompt toast and runs no search.
        search(main, "  ");
        assertTrue(ShadowToast.showedToast("Please enter text to search"));

        search(main, "Gospel text");
        waitFor(() -> ((ListView) main.findViewById(R.id.searchList)).getCount() == 1);
        // A search with no match must also clear the earlier result, not just show the toast; the
        // count check below covers that.
        search(main, "nowhere");
        waitFor(() -> ShadowToast.showedToast("No results"));
        assertEquals(0, ((ListView) main.findViewById(R.id.searchList)).getCount()); // the earlier row is gone
    }

    /** Cursors (and their windows) the search screen opened and left open: Robolectric's CloseGuard tracks each. */
    private static long cursorsLeftOpen() {
        // distinct() keeps one error reported twice from being counted twice. The prefix test on
        // frame class names also matches nested and anonymous classes such as
        // Fragment_SearchView$1.
        return ShadowCloseGuard.getErrors().stream().distinct()
                .filter(opened -> Arrays.stream(opened.getStackTrace())
                        .anyMatch(frame -> frame.getClassName().startsWith(Fragment_SearchView.class.getName())))
                .count();
    }

    private static Activity_Main searchScreen() throws InterruptedException {
        writeDay(9001, today(), "Search theme", "Green");
        Activity_Main main = startMain("en");
        // The menu click only posts the fragment change, so idle() must run before the content
        // frame is checked.
        shadowOf(main).clickMenuItem(R.id.Search);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SearchView);
        return main;
    }

    private static void search(Activity_Main main, String words) {
        ((EditText) main.findViewById(R.id.termTxt)).setText(words);
        // No idle here; each caller waits for the outcome it expects, whether a toast or a list
        // count.
        main.findViewById(R.id.submit).performClick();
    }
}
