/*
 * Robolectric tests that call CustomFCMService's callbacks directly, as Firebase would, and check
 * what they do. They cover the stored token, the notices shown on a running main activity, a
 * scheduled alarm and the notifications made from a message body. setUp creates a fresh service
 * for each test.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.HostSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.utils.CustomFCMService;
import com.pelrotro.divineliturgy.utils.NotifierService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: what Firebase hands to CustomFCMService. */
public class PushMessageTest extends AppTestSupport {
    private CustomFCMService fcm;

    @Before
    public void setUp() {
        // create() runs the service's onCreate, so the callbacks below act on a created service.
        fcm = Robolectric.buildService(CustomFCMService.class).create().get();
    }

    private static RemoteMessage data(String key, String value) {
        // Each message carries a single data pair; the sender address is the argument the builder
        // requires.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData(key, value).build();
    }

    @Test
    public void aNewTokenIsStoredForUpload() {
        fcm.onNewToken("token-1");
        // The token is kept under appFCMToken and toUpdateFCM is set, so the token can be sent
        // later.
        assertEquals("token-1", prefs().getSharedPreferences().getString("appFCMToken", ""));
        assertTrue(prefs().getSharedPreferences().getBoolean("toUpdateFCM", false));
    }

    @Test
    public void dataAndAppUpdatesShowTheirNoticesOnTheMainScreen() {
        // The notices are dialogs on the main activity, so it is started first.
        Robolectric.buildActivity(Activity_Main.class).setup();
        String dataNotice = "New readings are available. Fetch them now?";
        String appNotice = "A new version of the app is available. Get it now?";
        assertFalse(showing(dataNotice) || showing(appNotice));

        fcm.onMessageReceived(data("dataUpdate", "1"));
        // Idling the main looper runs the queued work so the dialog is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(dataNotice));
        fcm.onMessageReceived(data("appUpdate", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(appNotice));
    }

    private static boolean showing(String message) {
        // getShownDialogs holds every dialog shown so far, so each one is also checked with
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void maintenanceReArmsTheAlarmAndABodyBecomesANotification() {
        fcm.onMessageReceived(data("target", "maintenance"));
        // A maintenance target schedules exactly one alarm.
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        Bundle message = new Bundle();
        // A message built from a raw bundle that carries a notification body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Mass at nine tomorrow");
        fcm.onMessageReceived(new RemoteMessage(message));
        // While the app is in front, the body goes through NotifierService and becomes the
        // notification title.
        runNext(NotifierService.class);
        assertEquals("Mass at nine tomorrow", notification().extras.getString(Notification.EXTRA_TITLE));

        // After background(), the same kind of message is handled by a job, and the body shows as
        // the notification text instead.
        background();
        message.putString("gcm.n.body", "Feast of the day");
        fcm.onMessageReceived(new RemoteMessage(message));
        runJob();
        assertEquals("Feast of the day", notification().extras.getString(Notification.EXTRA_TEXT));
    }
}
