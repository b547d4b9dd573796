/*
 * Checks what Activity_Main does at start apart from the calendar. With no stored verse interval
 * it shows a random-verses prompt, which leads to a schedule form; saving that form writes
 * preferences and asks for exact-alarm access. At start it also fetches settings from the local
 * server, stores them and uploads a pending push token, showing an upgrade banner when the
 * server's version differs. Last, it offers a daily ad-free button whose grant lasts until
 * midnight.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.AppTestSupport.waitFor;
import static com.pelrotro.divineliturgy.LiveCalendarTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 15-17: what Activity_Main does at start beyond the calendar. */
public class StartupTest extends CalendarTestBase {

    @Test
    public void theRandomVersesPromptOpensTheScheduleFormWhichSwitchesVersesOff() throws Exception {
        // With randomVersesInterval removed, the start shows the random-verses prompt that this
        // test answers.
        prefs().edit().remove("randomVersesInterval").commit();
        writeDay(9001, today(), "Test theme", "Green");
        Activity_Main main = startMain("en");

        AlertDialog prompt = alert();
        assertEquals(main.getString(R.string.random_verses), shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        SwitchCompat verses = form.findViewById(R.id.versesEnabled);
        // Opened from the prompt, the form starts with verses enabled; one click switches them off
        // and relabels the switch "Disabled".
        assertTrue(verses.isChecked());
        verses.performClick();
        assertEquals("Disabled", verses.getText().toString());
        form.findViewById(R.id.submitView).performClick();

        assertFalse(prefs().getBoolean("showRandomVerses", true));
        assertEquals(0, prefs().getInt("randomVersesInterval", -1));
        assertTrue(ShadowToast.showedToast("Saved"));
        // Saving stores verses as off with interval 0 and closes the form.
        assertFalse(form.isShowing());
        // exact alarms are a special access, granted on the system's page for the app
        Intent access = shadowOf(main).getNextStartedActivity();
        // Exact alarms need a special access, so saving opens the system page for this app's
        // package.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, access.getAction());
        assertEquals("package:" + main.getPackageName(), access.getDataString());
    }

    @Test
    public void aNewMainScreenOpensTheScheduleFormFromThePromptToo() throws Exception {
        prefs().edit().remove("randomVersesInterval").commit();
        writeDay(9001, today(), "Test theme", "Green");
        Activity_Main main = startMain("en");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Closing without submitting stores no interval, so the recreated screen shows the prompt
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();

        main.recreate();
        idle();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the form shows in the screen now on top (a destroyed one has no window to show it in)
        Context host = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context may be wrapped, for example in a theme wrapper, so the chain of base
        // contexts is followed down to the Activity.
        while (!(host instanceof Activity)) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        assertFalse(((Activity) host).isDestroyed());
    }

    @Test
    public void theServersSettingsAreStoredAndANewPushTokenUploaded() throws Exception {
        // Stale values go in first: rewarded ads off and a token marked for upload. The wait below
        // then proves that the server's settings turned ads on and that the upload cleared the
        // flag.
        prefs().edit().putBoolean("rewardedAdEnabled", false).putBoolean("toUpdateFCM", true)
                .putString("appFCMToken", "token-" + System.nanoTime()).commit();
        Activity_Main main = startMain("en");

        waitFor(() -> prefs().getBoolean("rewardedAdEnabled", false) && !prefs().getBoolean("toUpdateFCM", true));
        // The server's version is stored and is not newer than the app's, so the upgrade banner
        // stays hidden and the daily ad-free button shows.
        assertEquals("87", prefs().getString("latestAppVersion", ""));
        assertEquals(View.GONE, main.findViewById(R.id.appUpgradeView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dailyAdFree).getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpgradeBanner() throws Exception {
        // The server is given version "88" with rewarded video off; the banner then shows in place
        // of the ad-free button.
        serverWith("settings.json", "{\"rewardedVideo\": false, \"appVersion\": \"88\"}");
        Activity_Main main = startMain("en");

        waitFor(() -> prefs().getString("latestAppVersion", "").equals("88"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.appUpgradeView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.dailyAdFree).getVisibility());
    }

    @Test
    public void theDailyAdFreeButtonGrantsAdFreeUntilMidnight() throws Exception {
        Activity_Main main = startMain("en");
        View button = main.findViewById(R.id.dailyAdFree);
        assertEquals(View.VISIBLE, button.getVisibility());

        // One click hides the button and starts a grant that tempAdFreeEnabled reports as active.
        button.performClick();

        assertEquals(View.GONE, button.getVisibility());
        assertTrue(Common.tempAdFreeEnabled(main));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Boundary check: a timestamp exactly at today's 00:00:00.000 still counts as today, and
        // one millisecond earlier counts as expired.
        prefs().edit().putLong("tempAdFreeTimestamp", midnight.getTimeInMillis()).commit();
        assertTrue(Common.tempAdFreeEnabled(main));
        prefs().edit().putLong("tempAdFreeTimestamp", midnight.getTimeInMillis() - 1).commit();
        assertFalse(Common.tempAdFreeEnabled(main));
        // An expired check also clears the temporaryAdFree flag.
        assertFalse(prefs().getBoolean("temporaryAdFree", true));
    }
}
