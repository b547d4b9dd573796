/*
 * Checks the live calendar download from the server: accepted from the data update notice, started
 * from the Refresh menu item, and failing on a bad reply or on a language without data. download
 * runs the trigger and waits until a new dialog has been shown and the progress dialog is gone,
 * which marks the end of the download. alert and alertShown then find the newest showing alert
 * that is not a progress dialog. The local calendar is compared before and after through DBAdapter
 * cursors.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.AppTestSupport.waitFor;
import static com.pelrotro.divineliturgy.DailyReadingsTest.rowTitle;
import static com.pelrotro.divineliturgy.DataSetupTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.pelrotro.divineliturgy.ui.Activity_Main;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Job 4: the live calendar download. */
public class LiveCalendarTest extends CalendarTestBase {

    @Test
    public void yesOnTheDataUpdateNoticeReplacesTheLocalCalendarWithTheServers() throws Exception {
        writeDay(9001, today(), "Stale theme", "Red");
        // The dataUpdate extra makes the main screen ask whether to fetch the new data.
        startMain("en", new Intent().putExtra("dataUpdate", "1"));

        AlertDialog notice = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.there_is_new_data_fetch),
                shadowOf(notice).getMessage());
        // Yes starts the download, and download waits for it to finish.
        download(() -> notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        // 84 rows with no trace of today's stale theme means the local calendar was replaced, not
        // merged.
        assertEquals(84, db().getCalendarData("").getCount());
        assertFalse(themes(db().getCalendarData(today())).contains("Stale theme"));
        assertEquals("Saint John of the Cross", first(db().getCalendarData("2026-12-14"), "readingTheme"));
    }

    @Test
    public void whenTheDayIsStillMissingAfterACompleteDownloadTheAppOffersToReportIt() throws Exception {
        writeDay(9001, today(), "Local theme", "Red");
        Activity_Main main = startMain("es");
        JSONArray withoutToday = new JSONArray();
        // The server's Spanish calendar is read from disk and every row dated today is dropped, so
        // even a complete download lacks today.
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/es/calendar.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < rows.length(); i++) {
            if (!rows.getJSONObject(i).getString("readingDate").equals(today())) {
                withoutToday.put(rows.getJSONObject(i));
            }
        }
        // serverWith makes the server answer the Spanish calendar request with this reduced list.
        serverWith("es/calendar.json", withoutToday.toString());

        download(() -> shadowOf(main).clickMenuItem(R.id.Refresh));

        // Every served row is stored; today is still missing, which brings up the offer to report
        // it.
        assertEquals(withoutToday.length(), db().getCalendarData("").getCount());
        AlertDialog offer = alert();
        assertEquals(main.getString(R.string.still_missing), shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        // The message is filled in ahead with the missing-reading text and today's date.
        assertEquals(main.getString(R.string.there_is_a_missing_reading_for) + " " + today(),
                ((EditText) form.findViewById(R.id.userMessage)).getText().toString());
        ((EditText) form.findViewById(R.id.userEmail)).setText("reader@example.org");
        form.findViewById(R.id.submitView).performClick();
        waitFor(() -> ShadowToast.showedToast("Message sent!"));
        // The email typed in the form is kept in preferences under savedUserEmail.
        assertEquals("reader@example.org", prefs().getString("savedUserEmail", ""));
    }

    @Test
    public void theServersGenericErrorKeepsTheLocalCalendar() throws Exception {
        writeDay(9001, today(), "Local theme", "Red");
        Activity_Main main = startMain("es");
        // A body that is not JSON at all.
        serverWith("es/calendar.json", "not a calendar");

        download(() -> shadowOf(main).clickMenuItem(R.id.Refresh));

        assertTrue(ShadowToast.showedToast("Please retry"));
        // The three rows writeDay stored are kept, and the list stays visible.
        assertEquals(3, db().getCalendarData("").getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendarList).getVisibility());
    }

    @Test
    public void theServersNullForALanguageWithoutDataKeepsTheLocalCalendarOnScreen() throws Exception {
        writeDay(9001, today(), "Local theme", "Red");
        // fr has no data on the server, so the first setup already ends with "Please retry" before
        // the refresh.
        Activity_Main main = launch("fr", new Intent());
        waitFor(() -> ShadowToast.showedToast("Please retry") && !progressShowing());

        download(() -> shadowOf(main).clickMenuItem(R.id.Refresh));

        assertEquals(3, db().getCalendarData("").getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendarList).getVisibility());
        assertEquals("Gospel - Verses 9003", rowTitle(main, 2));
        // No alert, so no missing-day offer follows a download for a language without data.
        assertNull(alertShown());
    }

    /** Runs what starts a download and waits until its progress dialog has come and gone. */
    static void download(Runnable start) throws InterruptedException {
        // Counting dialogs first lets the wait tell a newly shown dialog from older ones;
        // otherwise a closed earlier dialog would end the wait before the download began.
        int shown = ShadowDialog.getShownDialogs().size();
        start.run();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !progressShowing());
    }

    static AlertDialog alert() {
        AlertDialog alert = alertShown();
        assertNotNull("an alert on the screen", alert);
        return alert;
    }

    /** The alert on the screen, if any (a progress dialog is an AlertDialog too). */
    static AlertDialog alertShown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards so the latest showing alert is returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)
                    && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static List<String> themes(Cursor cursor) {
        List<String> themes = new ArrayList<>();
        // moveToNext from before the first row visits every row and leaves the cursor past the
        // end.
        while (cursor.moveToNext()) {
            themes.add(cursor.getString(cursor.getColumnIndexOrThrow("readingTheme")));
        }
        return themes;
    }
}
