/*
 * Robolectric tests for the four home-screen widget sizes. Most tests place a widget through
 * ShadowAppWidgetManager, configure it by tapping the first event on HomeActivity or
 * WidgetSmallSelect, start the service the provider requested, and poll the widget's views until
 * the countdown shows. Others cover the large widget's RemoteViewsFactory, the CountdownService
 * job after a host update, services started before any widget is stored, reloads without
 * duplicates, and the Stop action in each foreground notification. CountWidgetService.timer is
 * static, so it is cancelled after every test.
 */
package com.quamevik.countdown.Services;

import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.rows;
import static com.quamevik.countdown.TestSupport.saveEvent;
import static com.quamevik.countdown.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.Activites.WidgetSmallSelect;
import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.R;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProvider;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderLarge;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderMedium;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderSmall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    static final long DAY = 24 * 60 * 60 * 1000L;

    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        launchedBefore();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void stopTimers() {
        // Without this, the static timer's ticks could redraw widgets in the next test.
        if (CountWidgetService.timer != null) {
            CountWidgetService.timer.cancel();
        }
    }

    /** Taps the first event on the configure screen that the host started for the widget. */
    Activity configure(int widgetId, Class<? extends Activity> screen) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // idleFor runs tasks posted up to one second ahead, so delayed work that fills the list
        // has run before row 0 is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.widget_list_recycle);
        // Tapping relative_layout in the first row is what assigns that event to the widget.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Places a widget, configures it with the first event and starts the service that the provider asked for. */
    <T extends android.app.Service> ServiceController<T> placeAndConfigure(Class<? extends android.appwidget.AppWidgetProvider> provider,
            int layout, Class<? extends Activity> screen, Class<T> service) {
        int id = widgets.createWidget(provider, layout);
        // Registers provider info naming the provider's component for this id, so code that reads
        // the widget's info finds its provider.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets.putWidgetInfo(id, info);
        Activity activity = configure(id, screen);
        // A configure screen must finish with RESULT_OK and the widget id in its result, or the
        // host drops the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        // Takes the start request the provider made and runs the service's onCreate and
        // onStartCommand on it, with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * True once an image has been set on the ImageView; the countdown digits are checked as
     * images, not text.
     */
    static boolean drawn(View view, int id) {
        return ((ImageView) view.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void regularWidgetShowsItsEventsCountdownEverySecond() {
        // Due in three days and 5 s, so the event is still in the future when the widget draws.
        saveEvent("Trip", 3 * DAY + 5000, "0");
        placeAndConfigure(CountWidgetProvider.class, R.layout.widget_layout, HomeActivity.class, CountWidgetService.class);
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountWidgetProvider.class))[0];
        // Column 4 of Event_list holds the id of the regular widget showing the event; the medium
        // and small tests read columns 6 and 5.
        assertEquals(String.valueOf(id), rows().get(0)[4]);

        // The service draws from another thread, so the test polls until both the name and the
        // seconds image appear.
        waitFor("the regular widget", () -> "Trip".equals(text(widgets.getViewFor(id), R.id.name_widget))
                && drawn(widgets.getViewFor(id), R.id.widget_sec));
        assertTrue(drawn(widgets.getViewFor(id), R.id.widget_days));
    }

    @Test
    public void mediumWidgetConfiguredThroughHomeShowsItsEventsDays() {
        saveEvent("Trip", 3 * DAY + 5000, "0");
        placeAndConfigure(CountWidgetProviderMedium.class, R.layout.widget_medium, HomeActivity.class,
                CountWidgetServiceMedium.class);
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountWidgetProviderMedium.class))[0];
        assertEquals(String.valueOf(id), rows().get(0)[6]);

        waitFor("the medium widget", () -> "Trip".equals(text(widgets.getViewFor(id), R.id.title_widget))
                && drawn(widgets.getViewFor(id), R.id.widget_d));
    }

    @Test
    public void smallWidgetConfiguredThroughItsSelectScreenShowsItsEventsDays() {
        saveEvent("Trip", 3 * DAY + 5000, "0");
        placeAndConfigure(CountWidgetProviderSmall.class, R.layout.widget_small, WidgetSmallSelect.class,
                CountWidgetServiceSmall.class);
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountWidgetProviderSmall.class))[0];
        assertEquals(String.valueOf(id), rows().get(0)[5]);

        waitFor("the small widget", () -> "Trip".equals(text(widgets.getViewFor(id), R.id.sml_name))
                && drawn(widgets.getViewFor(id), R.id.sml_days));
    }

    @Test
    public void aCompletedEventCannotBePickedForAWidget() {
        // An event due a day ago is refused: a toast appears, the screen stays open, and column 4
        // keeps 0, so no widget id is saved.
        saveEvent("Old", -DAY, "0");
        int id = widgets.createWidget(CountWidgetProvider.class, R.layout.widget_layout);
        Activity activity = configure(id, HomeActivity.class);
        assertEquals("This event is Complated", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("0", rows().get(0)[4]);
    }

    @Test
    public void largeWidgetListsEveryEventWithItsDaysLeft() {
        saveEvent("Trip", 10 * DAY + 5000, "0");
        saveEvent("Party", 2 * DAY + 60000, "0");
        Robolectric.buildActivity(HomeActivity.class).setup();
        int id = widgets.createWidget(CountWidgetProviderLarge.class, R.layout.widget_large);
        // The list in the provider's layout must have empty_view set as its empty view.
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_list);
        assertEquals(R.id.empty_view, list.getEmptyView().getId());

        Intent intent = new Intent(app, LargeWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Drives the factory as the host would: onCreate loads the events, getViewAt builds a row,
        // and apply inflates it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(LargeWidgetService.class).create().get()
                .onGetViewFactory(intent);
        factory.onCreate();
        assertEquals(2, factory.getCount());
        View row = factory.getViewAt(1).apply(app, null);
        assertEquals("Party", text(row, R.id.widgetname));
        // Party is due in 2 days and one minute, so its days field reads 02, padded to two digits.
        assertEquals("02", text(row, R.id.dayes));
    }

    @Test
    public void anUpdateFromTheHostRedrawsTheRegularWidgetOnce() {
        saveEvent("Trip", 3 * DAY + 5000, "0");
        int id = widgets.createWidget(CountWidgetProvider.class, R.layout.widget_layout);
        configure(id, HomeActivity.class);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears jobs scheduled during configuration, so the check below sees only the job that
        // the update broadcast scheduled.
        jobs.cancelAll();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, CountWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(CountdownService.JOB_ID));

        // The job is run by calling onHandleWork directly with the action.DOWNLOAD_DATA intent;
        // every digit group is drawn by the time it returns, so no polling is needed.
        CountdownService service = Robolectric.buildService(CountdownService.class).create().get();
        service.onHandleWork(new Intent("action.DOWNLOAD_DATA"));
        View widget = widgets.getViewFor(id);
        assertEquals("Trip", text(widget, R.id.name_widget));
        for (int digits : new int[]{R.id.widget_days, R.id.widget_hrs, R.id.widget_mins, R.id.widget_sec}) {
            assertTrue(drawn(widget, digits));
        }
    }

    @Test
    public void servicesStartedBeforeAnyWidgetIdIsStoredDrawOnceOneIs() throws Exception {
        // Services started with no event or widget saved must not fail; the 1.5 s sleep lets any
        // ticks scheduled in that state run before an event exists.
        ServiceController<CountWidgetServiceSmall> small = Robolectric.buildService(CountWidgetServiceSmall.class).create()
                .startCommand(0, 1);
        Robolectric.buildService(CountdownService.class).create().get().onHandleWork(new Intent("action.DOWNLOAD_DATA"));
        Thread.sleep(1500);

        saveEvent("Trip", 3 * DAY + 5000, "0");
        int id = widgets.createWidget(CountWidgetProviderSmall.class, R.layout.widget_small);
        configure(id, WidgetSmallSelect.class);
        // Delivers the provider's start request to the already created service as start id 2; the
        // widget then fills in, showing that the service picks up the newly stored id.
        small.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor("the small widget", () -> "Trip".equals(text(widgets.getViewFor(id), R.id.sml_name)));
        small.destroy();
    }

    @Test
    public void eachStartReadsEveryEventOnceWithItsTwelveHourTimeAndKeepsOneTimer() {
        WidgetDao dao = new WidgetDao(app).open();
        // 12:30:00 and 00:15:00 on the 24-hour clock must read 12:30PM and 12:15AM. Noon and
        // midnight are the edge cases of the 12-hour conversion.
        dao.insertWidget(new String[]{"Lunch", "2031-01-15", "12:30:00", "", "", "", "", "0", "", "At time of event"}, 0, 0, 0);
        dao.insertWidget(new String[]{"New day", "2031-01-16", "00:15:00", "", "", "", "", "0", "", "At time of event"}, 0, 0, 0);
        dao.close();
        ServiceController<CountWidgetService> regular = Robolectric.buildService(CountWidgetService.class).create().startCommand(0, 1);
        Timer first = CountWidgetService.timer;
        regular.startCommand(0, 2);
        // A cancelled Timer throws IllegalStateException on schedule, so this proves the second
        // start cancelled the first start's timer.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() { }
        }, 0));
        ServiceController<CountWidgetServiceMedium> medium = Robolectric.buildService(CountWidgetServiceMedium.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        ServiceController<CountWidgetServiceSmall> small = Robolectric.buildService(CountWidgetServiceSmall.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        CountdownService oneShot = Robolectric.buildService(CountdownService.class).create().get();
        // Called twice for the same reason, so duplicates from a second load would show in the
        // size check.
        oneShot.loadEvents();
        oneShot.loadEvents();

        for (List<EventItem> events : Arrays.asList(regular.get().eventList, medium.get().eventList, small.get().eventList,
                oneShot.eventList)) {
            assertEquals(2, events.size());
            assertEquals("12:30PM", events.get(0).getLocation());
            assertEquals("12:15AM", events.get(1).getLocation());
        }
        // The regular service's timer is cancelled in stopTimers instead.
        medium.destroy();
        small.destroy();
    }

    @Test
    public void stopInTheRegularNotificationEndsItsService() throws Exception {
        saveEvent("Trip", 3 * DAY + 5000, "0");
        ServiceController<CountWidgetService> service = placeAndConfigure(CountWidgetProvider.class,
                R.layout.widget_layout, HomeActivity.class, CountWidgetService.class);
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountWidgetProvider.class))[0];
        waitFor("the regular widget", () -> "Trip".equals(text(widgets.getViewFor(id), R.id.name_widget)));

        // Stop sends a start request to CountWidgetService, and delivering it makes the service
        // stop itself.
        stop(service.get());
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(CountWidgetService.class.getName(), restart.getComponent().getClassName());
        service.withIntent(restart).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();

        // After the stop, a blank name written to the widget must still be there 1.5 s later,
        // proving no tick redraws it.
        RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.widget_layout);
        blank.setTextViewText(R.id.name_widget, "");
        AppWidgetManager.getInstance(app).updateAppWidget(id, blank);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(widgets.getViewFor(id), R.id.name_widget));
    }

    @Test
    public void stopInTheMediumAndSmallNotificationsEndsTheirServices() throws Exception {
        saveEvent("Trip", 3 * DAY + 5000, "0");
        ServiceController<CountWidgetServiceMedium> medium = placeAndConfigure(CountWidgetProviderMedium.class,
                R.layout.widget_medium, HomeActivity.class, CountWidgetServiceMedium.class);
        stop(medium.get());
        // Unlike the regular service, the medium service's Stop produces a stop request, so the
        // queue of stopped services is checked.
        assertEquals(CountWidgetServiceMedium.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ServiceController<CountWidgetServiceSmall> small = placeAndConfigure(CountWidgetProviderSmall.class,
                R.layout.widget_small, WidgetSmallSelect.class, CountWidgetServiceSmall.class);
        stop(small.get());
        assertEquals(CountWidgetServiceSmall.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Taps Stop in the service's foreground notification. */
    static void stop(android.app.Service service) throws Exception {
        // The first action of the last foreground notification must be titled Stop; sending its
        // PendingIntent stands for the tap.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
