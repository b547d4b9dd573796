/*
 * Drives the Settings screen row by row: openSettings reaches it through the main menu, and tapRow
 * finds a row by its label, taps it and returns the dialog the tap opened. Each test then checks
 * what the row stored in shared preferences or the database, which toast it showed, which activity
 * it started and, for feedback, the message log the local server writes. The language test turns
 * System.exit into an exception with a temporary SecurityManager, so the app's exit can be seen
 * without ending the test JVM.
 */
package com.pelrotro.divineliturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.ui.Activity_Settings;
import com.pelrotro.divineliturgy.ui.Activity_Splash;
import com.pelrotro.divineliturgy.utils.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

/** Job 14: the Settings screen, opened from the main menu, row by row. */
public class SettingsTest extends UserSteps {

    /**
     * Robolectric only records the Intent that the menu tap starts, so the Settings activity is
     * built from that Intent by hand.
     */
    private static Activity_Settings openSettings() throws Exception {
        com.pelrotro.divineliturgy.ui.Activity_Main main = startApp();
        menu(main, R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_Settings.class, intent).setup().get();
    }

    /** Taps the row with this label; returns the form it opens, if any. */
    private static Dialog tapRow(Activity_Settings settings, String label) {
        RecyclerView rows = settings.findViewById(R.id.helpAboutList);
        // A RecyclerView binds only rows near the screen, so each position is scrolled to and laid
        // out before its view holder is read; without this, findViewHolderForAdapterPosition can
        // return null for rows further down.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(text(row, R.id.itemTextView))) {
                // Resetting first means getLatestDialog returns the form this tap opened rather
                // than one left over from an earlier row.
                ShadowDialog.reset();
                row.performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        // Reached only when no row's label matches, for example after a label text is changed.
        throw new AssertionError("no row " + label);
    }

    /**
     * Reads the raw preferences under MySharedPreferences, to check the keys the forms write.
     */
    private static SharedPreferences stored() {
        return prefs().getSharedPreferences();
    }

    @Test
    public void changingTheLanguageWipesTheContentAndRestartsTheApp() throws Exception {
        Activity_Settings settings = openSettings();
        Dialog languages = tapRow(settings, "Language");
        // The app exits to restart after a language change. checkExit turns that exit into a
        // SecurityException the test can catch, and checkPermission is left empty so that every
        // other permission check still passes, including the one for resetting the manager in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            languages.findViewById(R.id.radioSpanish).performClick();
            // The click returns normally only if the app never called System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            // Clearing the manager in finally keeps its exit blocking from reaching later tests,
            // even when an assertion fails.
            System.setSecurityManager(null);
        }

        // After the switch to Spanish, the choice is stored and prayers, phrases and calendar rows
        // are all wiped, so the data can be loaded again in the new language.
        assertEquals("es", stored().getString("chosenLanguage", ""));
        DBAdapter db = db();
        assertFalse(db.getPrayers().moveToFirst());
        assertFalse(db.getPhrases(0L).moveToFirst());
        assertFalse(db.getCalendarData("").moveToFirst());
        assertTrue(ShadowToast.showedToast("Restarting..."));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), restart.getComponent().getClassName());
        // The restart Intent must clear the task, so no screen of the old language stays on the
        // back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void randomVersesCanBeSwitchedOnAndOffAgain() throws Exception {
        // Verses start switched off with interval 0, so the form opens with the switch unchecked.
        prefs().getMainEditor().putBoolean("showRandomVerses", false).putInt("randomVersesInterval", 0).commit();
        Activity_Settings settings = openSettings();

        Dialog form = tapRow(settings, "Random verses");
        SwitchCompat enabled = form.findViewById(R.id.versesEnabled);
        assertFalse(enabled.isChecked());
        enabled.performClick();
        ((Spinner) form.findViewById(R.id.intervalChooser)).setSelection(2);
        form.findViewById(R.id.submitView).performClick();
        assertTrue(stored().getBoolean("showRandomVerses", false));
        assertEquals(3, stored().getInt("randomVersesInterval", 0));

        form = tapRow(settings, "Random verses");
        enabled = form.findViewById(R.id.versesEnabled);
        assertTrue(enabled.isChecked());
        // Switching verses off saves interval 0 whatever the spinner shows, as the assertion below
        // expects.
        enabled.performClick();
        form.findViewById(R.id.submitView).performClick();
        assertFalse(stored().getBoolean("showRandomVerses", true));
        assertEquals(0, stored().getInt("randomVersesInterval", -1));
    }

    @Test
    public void aLicenceKeyIsCheckedAndTheLicenceServersRefusalShown() throws Exception {
        Activity_Settings settings = openSettings();
        Dialog form = tapRow(settings, "Premium version");
        View submit = form.findViewById(R.id.submitView);

        // Fields are checked in order: an empty name gets the error first, and the email field is
        // flagged only once the name is filled.
        submit.performClick();
        assertEquals("Please fill this in", ((EditText) form.findViewById(R.id.userFullName)).getError().toString());
        type(form.getWindow().getDecorView(), R.id.userFullName, "Ann Reader");
        submit.performClick();
        assertEquals("Please fill this in", ((EditText) form.findViewById(R.id.userEmail)).getError().toString());
        type(form.getWindow().getDecorView(), R.id.userEmail, "ann.example");
        type(form.getWindow().getDecorView(), R.id.licenceKey, "ABCD1234EFGH5678");
        submit.performClick();
        // A filled email without a valid address is rejected with a toast before any licence check
        // runs.
        assertTrue(ShadowToast.showedToast("Please enter a valid email address"));

        type(form.getWindow().getDecorView(), R.id.userEmail, "ann@reader.example");
        // With valid fields the key is sent to the server, which refuses it. The form stays open
        // and ad-free is not switched on.
        submit.performClick();
        AppTestSupport.waitFor(() -> ShadowToast.showedToast("Invalid licence key"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.generalDetailWrapper).getVisibility());
        assertFalse(stored().getBoolean("adFreeActivated", false));
    }

    @Test
    public void feedbackIsCheckedThenReachesTheServerWithThePushToken() throws Exception {
        // nanoTime makes the token unique for this run, so the check on the shared log cannot
        // match an entry from an earlier run.
        String token = "push-token-" + System.nanoTime();
        prefs().getMainEditor().putString("appFCMToken", token).commit();
        Activity_Settings settings = openSettings();
        Dialog form = tapRow(settings, "Feedback");
        View root = form.getWindow().getDecorView();
        View send = form.findViewById(R.id.submitView);

        // Checks run in order: missing email, then invalid email, then missing message; each needs
        // the one before to pass.
        send.performClick();
        assertTrue(ShadowToast.showedToast("Please enter your email address"));
        type(root, R.id.userEmail, "reader.example");
        send.performClick();
        assertTrue(ShadowToast.showedToast("Please enter a valid email address"));
        type(root, R.id.userEmail, "reader@parish.example");
        send.performClick();
        assertTrue(ShadowToast.showedToast("Please enter your message"));

        type(root, R.id.userMessage, "Thank you for the readings");
        send.performClick();
        AppTestSupport.waitFor(() -> ShadowToast.showedToast("Message sent!"));
        // The server appends each message to this file. The expected entry has a space after the
        // message text and then the push token line.
        String log = new String(Files.readAllBytes(Paths.get("stubs/server/state/messages.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("from reader@parish.example\nThank you for the readings \nFCM Token: " + token + "\n"));
    }

    @Test
    public void theOtherRowsDoWhatTheySay() throws Exception {
        Activity_Settings settings = openSettings();

        Dialog form = tapRow(settings, "Notification time");
        ((TimePicker) form.findViewById(R.id.timePick)).setHour(6);
        ((TimePicker) form.findViewById(R.id.timePick)).setMinute(30);
        form.findViewById(R.id.buttonOK).performClick();
        // 6:30 is stored as "6:30", with no leading zero on the hour.
        assertEquals("6:30", stored().getString("savedAlertTime", ""));

        form = tapRow(settings, "Help and privacy");
        TextView privacy = form.findViewById(R.id.privacy);
        // The privacy text must hold exactly one link; otherwise the fallback string makes the
        // assertion fail.
        assertEquals("https://example.org/privacy",
                privacy.getUrls().length == 1 ? privacy.getUrls()[0].getURL() : "no single link");
        form.findViewById(R.id.closeButton).performClick();

        form = tapRow(settings, "Custom font");
        // idle() lets the font choice finish before the stored file name is read.
        form.findViewById(R.id.customFont).performClick();
        idle();
        assertEquals("AbelRegular.ttf", stored().getString("currentFontType", ""));
        form.findViewById(R.id.buttonOK).performClick();

        // Tell a friend and Rate the app open no form; their results are read from the activity's
        // started Intents and the toast.
        tapRow(settings, "Tell a friend");
        assertEquals("Please download Divine Liturgy from https://example.org/divineliturgy", sharedText(settings));
        tapRow(settings, "Rate the app");
        assertEquals("https://example.org/divineliturgy", shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(ShadowToast.showedToast("Please scroll down on the Play Store page to rate the app"));

        form = tapRow(settings, "About");
        assertEquals("Version 8.7", text(form.getWindow().getDecorView(), R.id.versionInfo));
    }
}
