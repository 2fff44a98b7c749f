/*
 * Robolectric tests for event reminders. One test drives CountWidgetService until its per-second
 * tick reaches an event's reminder offset, then checks the AlarmManager alarm it schedules.
 * Another calls NotificationScheduler.setReminder directly to check minute rollover. A third fires
 * a scheduled alarm into AlarmReceiver, checks the posted notification, and checks that opening
 * HomeActivity clears it. The alarm and notification services are fetched in setUp, and the
 * service's static timer is cancelled after each test.
 */
package com.quamevik.countdown.Classes.Common;

import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.saveEvent;
import static com.quamevik.countdown.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.R;
import com.quamevik.countdown.Services.CountWidgetService;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Used both as the time until the event (plus 2.5 s) and, as a string, as the event's reminder
     * offset in milliseconds.
     */
    static final long FIVE_MINUTES = 5 * 60 * 1000L;

    Application app;
    ShadowAlarmManager alarms;
    NotificationManager notifications;

    @Before
    public void setUp() {
        launchedBefore();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopTimer() {
        // The timer is static and outlives the service, so without this, ticks from one test could
        // schedule alarms in the next.
        if (CountWidgetService.timer != null) {
            CountWidgetService.timer.cancel();
        }
    }

    /** The alarm that a regular widget's service sets for an event due five minutes and a bit from now. */
    ShadowAlarmManager.ScheduledAlarm reminderOfAWidgetTick() throws InterruptedException {
        // Due in five minutes plus 2.5 s with an offset of five minutes, so the time left reaches
        // the offset about 2.5 s after saving.
        int event = saveEvent("Trip", FIVE_MINUTES + 2500, String.valueOf(FIVE_MINUTES));
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(CountWidgetProvider.class, R.layout.widget_layout);
        // Points the regular widget at this event by storing the event's row id under wid_id in
        // widget_shared.
        app.getSharedPreferences("widget_shared", 0).edit().putInt("wid_id", event).apply();
        // sendUpdate asks for the service to start; idling the main looper lets that request be
        // recorded, so getNextStartedService can pick it up below.
        CountWidgetProvider.sendUpdate(app, manager, widgetId);
        shadowOf(Looper.getMainLooper()).idle();
        // The service ticks every second from its start; started half-way through a second, its ticks
        // fall in the middle of the second in which the time left equals the offset.
        Thread.sleep((1500 - System.currentTimeMillis() % 1000) % 1000);
        // Worked example of the sleep above: at 12.300 s it sleeps (1500-300)%1000 = 200 ms, and
        // at 12.700 s it sleeps (1500-700)%1000 = 800 ms, so the service starts at 12.500 or
        // 13.500 s.
        Robolectric.buildService(CountWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // The tick runs on the timer's thread, so the test polls for up to 15 s until an alarm
        // appears; peek leaves the alarm queued for the get that follows.
        waitFor("the reminder alarm", () -> alarms.peekNextScheduledAlarm() != null);
        return alarms.getNextScheduledAlarm();
    }

    @Test
    public void aWidgetTickAtTheEventsReminderOffsetSetsAnAlarmForTheNextMinute() throws Exception {
        long minute = 60 * 1000L;
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = reminderOfAWidgetTick();
        long after = System.currentTimeMillis();

        // The start of the minute after the tick's.
        assertEquals(0, alarm.getTriggerAtMs() % minute);
        // The trigger must be the minute boundary after the tick, which lies between the
        // boundaries after the two clock readings. For example, before = 125,000 ms gives 120,000
        // + 60,000 = 180,000 as the earliest allowed trigger.
        assertTrue(alarm.getTriggerAtMs() >= before / minute * minute + minute);
        assertTrue(alarm.getTriggerAtMs() <= after / minute * minute + minute);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The first element of the data extra carries the event name.
        assertEquals("Trip", fired.getStringArrayExtra("data")[0]);
    }

    @Test
    public void aMinuteOfSixtyRollsIntoTheNextHour() {
        // Hour 9 with minute 60 is expected to give an alarm at 10:00 on the local clock, not an
        // invalid time.
        NotificationScheduler.setReminder(app, AlarmReceiver.class, 9, 60, new String[]{"Trip", "", "", ""});
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    @Test
    public void theFiredAlarmPostsTheEventsNotificationAndOpeningItClearsIt() throws Exception {
        // An 8x8 PNG written to disk gives the reminder a picture path, which must come back as
        // the notification's large icon.
        File picture = new File(app.getFilesDir(), "trip.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The four strings are name, date, time and picture path; the notification text is
        // expected to join date and time with one space.
        NotificationScheduler.setReminder(app, AlarmReceiver.class, 9, 30,
                new String[]{"Trip", "2030-01-01", "9:30AM", picture.getAbsolutePath()});
        // Fires the alarm without waiting for its trigger time; the idle that follows lets
        // AlarmReceiver's broadcast run on the main looper.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Trip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2030-01-01 9:30AM", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Launching HomeActivity with the notification's own content intent must cancel the posted
        // notification.
        Robolectric.buildActivity(HomeActivity.class, open).setup();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
