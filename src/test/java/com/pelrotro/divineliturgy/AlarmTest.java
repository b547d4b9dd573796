/*
 * Drives the app's alarm chain under Robolectric: each test stores a reading or verse, sets
 * preferences such as the notification time, makes the alarm go off and then checks what was
 * started, scheduled, posted or drawn. An alarm is made to go off either through the shadow
 * AlarmManager or by a direct broadcast to CustomAlarm, followed by idling the main looper.
 * Services and jobs the receiver queues are run with helpers imported from HostSupport, and the
 * widget host shadow lets a placed widget's view be read back. Several checks compare the current
 * minute with the stored alert time, which is why setUp avoids a minute's last seconds.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.HostSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Random_Verses;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;
import com.pelrotro.divineliturgy.ui.components.Widget_Main;
import com.pelrotro.divineliturgy.utils.CustomAlarm;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.NotifierService;
import com.pelrotro.divineliturgy.utils.Service_UpdateWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 18: the alarm chain, its receivers and the jobs it schedules. */
@Config(shadows = HostSupport.WidgetHost.class)
public class AlarmTest extends AppTestSupport {
    /**
     * One hour in milliseconds; HOUR / 2 is the half-hour spacing the alarm is expected at.
     */
    private static final long HOUR = 3600000L;
    private DBAdapter db;

    @Before
    public void setUp() throws InterruptedException {
        // The adapter that reset() returns is the one each test writes its readings and phrases
        // through.
        db = reset();
        // Clock rules below compare this minute with the app's; keep clear of a minute's end.
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            // At second 57 this spins until the next minute starts; from second 55 or earlier it
            // goes straight on.
            Thread.yield();
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Notification time this hour, at the given minute (-1: the hour before). */
    private void notifyAt(int minute) {
        Calendar now = Calendar.getInstance();
        // At 15:20, notifyAt(0) stores "15:0", notifyAt(-1) stores "14:0" (an hour already past)
        // and notifyAt(21) stores "15:21"; minutes are not zero-padded.
        int hour = now.get(Calendar.HOUR_OF_DAY) - (minute < 0 ? 1 : 0);
        prefs().getMainEditor().putString("savedAlertTime", hour + ":" + Math.max(minute, 0)).commit();
    }

    /** The alarm going off, as its PendingIntent delivers it. */
    private void alarmGoesOff() {
        // An explicit broadcast reaches the same receiver a real firing does, without an alarm
        // having to be armed.
        app().sendBroadcast(new Intent(app(), CustomAlarm.class));
        // Runs the receiver and whatever it posts to the main looper before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View widgetView(int widget) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
    }

    private void gospelToday() {
        // One Gospel dated today with id 7; that id, its reference and its text are what the
        // notice, the screen and the widget are checked against.
        db.writeCalendar("7", today(), "Theme", "Gospel", "Jn 1:1-5", "In the beginning was the Word", "Green");
    }

    @Test
    public void theAlarmPostsTodaysGospelAtTheNotificationTimeAndRedrawsTheWidget() {
        gospelToday();
        notifyAt(0);
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Widget_Main.class, R.layout.widget_layout);
        // Only services started after this point are looked at by the checks below.
        shadowOf(app()).clearStartedServices();

        // The app arms the alarm once it has started, half an hour ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Accepts any trigger time within a minute of now plus thirty minutes.
        assertEquals(System.currentTimeMillis() + HOUR / 2, alarm.triggerAtTime, 60000);

        // Its time comes (the stored time is moved, as the clock can't be) and it goes off:
        // it re-arms itself and posts the Gospel.
        prefs().getMainEditor().putString("nextAlarmTime", String.valueOf(System.currentTimeMillis() - 1)).commit();
        // Sends the alarm's PendingIntent, so the receiver runs as it would at a real firing.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is expected to store the next trigger as millisecond text; if it stored
        // none, parsing "" would throw and fail the test.
        long next = Long.parseLong(prefs().getSharedPreferences().getString("nextAlarmTime", ""));
        assertEquals(System.currentTimeMillis() + HOUR / 2, next, 60000);
        // The stored time and the alarm actually armed must agree exactly.
        assertEquals(next, alarms().peekNextScheduledAlarm().triggerAtTime);

        runNext(NotifierService.class);
        Notification notice = notification();
        assertEquals("Today's Gospel", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jn 1:1-5", notice.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = tap(notice);
        assertEquals("singlecal", tap.getStringExtra("showView"));
        assertEquals("7", tap.getStringExtra("readid"));
        // Opening Activity_Main with the tap's own intent checks that its extras lead to the
        // single reading view showing Gospel 7.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof Fragment_SingleView);
        assertEquals("In the beginning was the Word", text(shown.getView(), R.id.contentView));

        // The placed widget is handed over and redrawn with today's Gospel.
        Intent redraw = nextService(Service_UpdateWidget.class);
        // The alarm hands over the ids of the placed widgets, here just the one created above.
        assertArrayEquals(new int[]{widget}, redraw.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        run(Service_UpdateWidget.class, redraw);
        assertEquals("In the beginning was the Word", text(widgetView(widget), R.id.gospelText));
    }

    @Test
    public void aGospelNoticeComesOnlyAtTheNotificationTimeOncePerDayAndWhenTodayHasAReading() {
        // A reading stored only for another day, so the first firing, though at the right time,
        // has nothing to post.
        db.writeCalendar("6", "2000-01-01", "Theme", "Gospel", "Lk 2:1", "Other day", "White");
        notifyAt(0);
        alarmGoesOff();
        gospelToday();
        notifyAt(-1);
        alarmGoesOff();
        // A time one minute ahead has not come yet, so this third firing posts nothing either.
        notifyAt(Calendar.getInstance().get(Calendar.MINUTE) + 1);
        alarmGoesOff();
        // startedService drains the started-service queue, so this one check covers all three
        // firings.
        assertNull(startedService(NotifierService.class));

        notifyAt(0);
        alarmGoesOff();
        // Right time and today's reading: a notice of type gospel is started.
        assertEquals("gospel", nextService(NotifierService.class).getStringExtra("noticeType"));
        alarmGoesOff();
        // A second firing in the same minute posts nothing, as today's Gospel has already been
        // given.
        assertNull(startedService(NotifierService.class));
    }

    @Test
    public void theRandomVerseComesEveryNHoursOnScreenOrAsANotification() {
        // Phrase 1 was last shown five hours ago, phrase 2 never (shown time 0).
        db.writePhrase("1", "Be still", "Ps 46:10", "Peace", String.valueOf(System.currentTimeMillis() - 5 * HOUR), "0");
        db.writePhrase("2", "Rejoice always", "Phil 4:4", "Joy", "0", "0");
        // Interval three hours and the last verse four hours ago, so one is due.
        prefs().getMainEditor().putBoolean("showRandomVerses", true).putInt("randomVersesInterval", 3)
                .putString("randomVerseTimeShown", String.valueOf(System.currentTimeMillis() - 4 * HOUR)).commit();

        alarmGoesOff();
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(Activity_Random_Verses.class.getName(), shown.getComponent().getClassName());
        // The pick expected is phrase 2, the one stored with shown time 0.
        assertEquals("2", shown.getStringExtra("_id"));
        assertEquals("Rejoice always", shown.getStringExtra("phText"));
        assertEquals("Phil 4:4", shown.getStringExtra("phSource"));

        // Within the three hours: nothing.
        prefs().getMainEditor().putString("randomVerseTimeShown", String.valueOf(System.currentTimeMillis() - 2 * HOUR)).commit();
        alarmGoesOff();
        // Two hours since the last verse is within the three-hour interval.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Past them with the app in the background: a notification that opens the verse.
        prefs().getMainEditor().putString("randomVerseTimeShown", String.valueOf(System.currentTimeMillis() - 4 * HOUR)).commit();
        background();
        alarmGoesOff();
        // With the app in the background no activity starts; the verse comes through job 1
        // instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        runJob(1);
        Notification notice = notification(1);
        assertEquals("Random verse", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Be still", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tap(notice);
        assertEquals(Activity_Random_Verses.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("_id"));
        assertEquals("Ps 46:10", tap.getStringExtra("phSource"));
    }

    @Test
    public void inTheBackgroundTheGospelNoticeComesThroughAJob() {
        gospelToday();
        notifyAt(0);
        // a random verse is due at the same firing: its job and notice keep apart from the Gospel's
        db.writePhrase("1", "Be still", "Ps 46:10", "Peace", "0", "0");
        // No randomVerseTimeShown is stored, so with a three-hour interval a verse is due at this
        // same firing.
        prefs().getMainEditor().putBoolean("showRandomVerses", true).putInt("randomVersesInterval", 3).commit();
        background();
        alarmGoesOff();
        runJob();
        // The Gospel's job and the verse's job 1 are run separately, each posting its own notice.
        runJob(1);
        Intent tap = tap(notification());
        assertEquals(Activity_Main.class.getName(), tap.getComponent().getClassName());
        assertEquals("singlecal", tap.getStringExtra("showView"));
        assertEquals("7", tap.getStringExtra("readid"));
        // The tap carries the reading's text itself as well as its id.
        assertEquals("In the beginning was the Word", tap.getStringExtra("readtext"));

        // Shown for today: the next alarm posts nothing more.
        alarmGoesOff();
        // Job 0 is the Gospel's; none pending shows the second firing scheduled no new notice.
        assertNull(app().getSystemService(JobScheduler.class).getPendingJob(0));
    }

    @Test
    public void anAlertAfterHalfPastComesAtAFiringInTheHourAfterIt() {
        // the clock reads 12:10 in this zone: firings half an hour apart may fall at 11:40 and 12:10
        TimeZone zone = TimeZone.getDefault();
        // The current UTC minute of the day, 0 to 1439; at 09:25 UTC it is 565.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset is (730 - utcMinute) minutes so the local clock reads 12:10: at 565 it is
        // +165 minutes, at 1000 (16:40) it is -270 minutes; at most 1439 minutes in milliseconds,
        // it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 60 + 10 - utcMinute) * 60000), "test"));
        try {
            gospelToday();
            // 11:59 falls after a firing at 11:40, so the 12:10 firing, the first one after it, is
            // the one expected to post the Gospel.
            prefs().getMainEditor().putString("savedAlertTime", "11:59").commit();
            alarmGoesOff();
            assertEquals("gospel", nextService(NotifierService.class).getStringExtra("noticeType"));
        } finally {
            // Restores the zone even on failure, since the default is JVM-wide and later tests
            // read the clock through it.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void afterBootTheJobReArmsTheAlarmAndRedrawsTheWidget() {
        gospelToday();
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(Widget_Main.class, R.layout.widget_layout);
        background();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runJob();
        // Running the boot job leaves exactly one alarm armed, not one per path that arms it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("In the beginning was the Word", text(widgetView(widget), R.id.gospelText));
    }

    @Test
    public void aNetworkChangeReArmsTheAlarm() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The network change alone, with no other setup, arms exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    private static Intent startedService(Class<?> service) {
        Intent intent;
        // Each call consumes the queue up to and including the first match, dropping other
        // services on the way; null once the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }
}
