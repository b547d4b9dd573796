/*
 * Checks the first fill of the database that starting Activity_Main sets off, for English,
 * Spanish, a language the server has no data for, and bad server replies. Success shows as a
 * "<set> loaded!" toast for each of the nine sets in MODES, a local broadcast tagged
 * refreshCalendar, and row counts read back through DBAdapter. Failure shows as a "Please retry"
 * toast once the progress dialog is gone, with no prayers stored. When a test needs its own
 * replies, the SERVER_URL system property points the app at a local HttpServer.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: DataSetup, started by Activity_Main, fills the database for the chosen language. */
public class DataSetupTest extends CalendarTestBase {

    /**
     * Names of the nine data sets, matching the toast the setup shows as each one is stored.
     */
    private static final String[] MODES = {"prayers", "litSeasons", "holyDays", "massOrder", "rosary",
            "commandments", "sacraments", "phrases", "calendar"};

    @Test
    public void englishComesFromTheAssetsWithProgressToastsAndACalendarRefresh() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before startMain so it catches the broadcast sent during
        // setup; it records only each intent's filterTag extra.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("filterTag"));
            }
        }, new IntentFilter("broadcastReloadData"));

        startMain("en");

        // The first dialog shown is the setup's progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        for (String mode : MODES) {
            assertTrue(mode, ShadowToast.showedToast(mode + " loaded!"));
        }
        assertTrue(broadcasts.contains("refreshCalendar"));
        DBAdapter db = db();
        // One count per set, in MODES order, compared as a single string so a failure shows all
        // nine counts at once.
        int[] rows = {db.getPrayers().getCount(), db.getSeasons().getCount(), db.getHolyDays().getCount(),
                db.getMOActivities().getCount(), db.getRosary().getCount(), db.getCommandments().getCount(),
                db.getSacraments().getCount(), db.getPhrases(0L).getCount(), db.getCalendarData("").getCount()};
        assertEquals("[8, 16, 12, 10, 20, 10, 7, 14, 84]", Arrays.toString(rows));
        assertEquals("Saint John of the Cross", first(db.getCalendarData("2026-12-14"), "readingTheme"));
    }

    @Test
    public void spanishComesFromTheServer() throws Exception {
        startMain("es");

        for (String mode : MODES) {
            assertTrue(mode, ShadowToast.showedToast(mode + " loaded!"));
        }
        DBAdapter db = db();
        assertEquals("San Juan de la Cruz", first(db.getCalendarData("2026-12-14"), "readingTheme"));
        assertEquals("Ofrecimiento de la mañana", first(db.getPrayers(), "prTitle"));
    }

    @Test
    public void aLanguageTheServerHasNoDataForStopsAtTheFirstSet() throws Exception {
        launch("fr", new Intent());

        // waitFor polls until both the retry toast has shown and the progress dialog has closed;
        // no set is expected to load, not even the first.
        waitFor(() -> ShadowToast.showedToast("Please retry") && !progressShowing());
        assertFalse(ShadowToast.showedToast("prayers loaded!"));
        assertEquals(0, db().getPrayers().getCount());
    }

    @Test
    public void aReplyWithoutTheSetStopsWithPleaseRetry() throws Exception {
        // a failure status, no array for the set, no JSON object
        String[] replies = {"{\"status\":\"01\"}", "{\"status\":\"00\"}", "[]"};
        // A one-element array lets the handler, which runs on the server's own thread, read the
        // reply the loop sets before each start.
        String[] answer = {""};
        // Port 0 lets the system pick a free port, which is read back to build the server URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // Every request gets status 200 with the current reply as its body, so each failure
            // comes only from the body's content.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            for (String reply : replies) {
                answer[0] = reply;
                ShadowToast.reset();
                if (reply.equals(replies[0])) {
                    launch("es", new Intent());
                } else { // a later start of the app
                    Robolectric.buildActivity(Activity_Main.class).setup();
                }
                waitFor(() -> ShadowToast.showedToast("Please retry") && !progressShowing());
            }
        } finally {
            // Stopping in finally frees the port even when a wait fails.
            server.stop(0);
        }
        assertEquals(0, db().getPrayers().getCount());
    }

    static String first(Cursor cursor, String column) {
        // Fails the test on an empty cursor instead of reading from no row.
        assertTrue(cursor.moveToFirst());
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
