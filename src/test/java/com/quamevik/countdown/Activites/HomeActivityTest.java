/*
 * Robolectric tests for HomeActivity's event list, swipe-to-delete with undo, slide-out menu,
 * back-button handling, storage permission prompt, ad slot and update dialog. Events are seeded
 * through TestSupport.saveEvent with an offset from now, and the main looper is driven in virtual
 * time by idle. Swipes call the activity's onSwipe directly, and menu entries are tapped inside
 * navigationDialog, with the started intents read back from the shadow. DAY, idle, text and list
 * are shared with AddNewWidgetTest, and swipeTwoAndUndoTheSecond and lastWithId are left open to
 * other tests of the package.
 */
package com.quamevik.countdown.Activites;

import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.rows;
import static com.quamevik.countdown.TestSupport.saveEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevik.countdown.Classes.Common.SwipeCallback;
import com.quamevik.countdown.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        launchedBefore();
    }

    /** Starts the app as the launcher does. */
    static HomeActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent from the package manager, so the activity starts exactly as the
        // launcher starts it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.widget_list_recycle);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due, which is how countdown ticks and delays happen here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity takes its offline paths, for example the two-press
        // exit.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void listShowsEachEventWithATickingCountdownAndPastEventsComplete() throws Exception {
        // One day, 61 minutes and 30 s ahead reads 01 days, 01 hours, 01 minutes, because 61 min
        // is 1 h plus 1 min. The leftover seconds still stay above one minute after the 1 s idle.
        saveEvent("Trip", DAY + 61 * 60 * 1000L + 30000, "0");
        saveEvent("Old", -DAY, "0");
        HomeActivity activity = start();
        idle(1000);

        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View trip = list.getChildAt(0);
        assertEquals("Trip", text(trip, R.id.widgetname));
        assertEquals("01", text(trip, R.id.days));
        assertEquals("01", text(trip, R.id.hrs));
        assertEquals("01", text(trip, R.id.mins));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.R_count_down).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.default_font_color),
                ((TextView) trip.findViewById(R.id.widgetname)).getCurrentTextColor());
        String seconds = text(trip, R.id.sec);
        // Real time must move past a second as well as looper time, and only then does the next
        // tick write a different seconds value.
        Thread.sleep(1100);
        idle(1000);
        assertFalse(seconds.equals(text(trip, R.id.sec)));

        View old = list.getChildAt(1);
        assertEquals(View.VISIBLE, old.findViewById(R.id.complate_layout).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.R_count_down).getVisibility());

        // The list is also kept as JSON in the "widget_list" preferences, one object per event
        // with its "title".
        String stored = activity.getSharedPreferences("widget_list", 0).getString("list", "");
        assertTrue(stored, stored.contains("\"title\":\"Trip\"") && stored.contains("\"title\":\"Old\""));
    }

    @Test
    public void leftSwipeRemovesTheRowAndDeletesItAfterTheUndoWindow() {
        saveEvent("Trip", DAY, "0");
        HomeActivity activity = start();
        RecyclerView list = list(activity);

        // The row leaves the adapter at once, but its table row stays until the undo window ends,
        // and idling 3500 ms more lets the delete run.
        activity.onSwipe(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        idle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Trip removed from widget List!", message.getText().toString());
        assertEquals(1, rows().size());

        idle(3500);
        assertEquals(0, rows().size());
    }

    @Test
    public void undoPutsTheEventBackInItsPlaceAndKeepsItsRow() {
        saveEvent("First", DAY, "0");
        saveEvent("Second", 2 * DAY, "0");
        HomeActivity activity = start();
        RecyclerView list = list(activity);

        activity.onSwipe(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        idle(100);
        // Taps the snackbar's UNDO action.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle(3500);

        assertEquals(2, list.getAdapter().getItemCount());
        // Undo puts the event back at index 0, where it was before the swipe.
        assertEquals("First", activity.eventList.get(0).getTitle());
        assertEquals(2, rows().size());
    }

    @Test
    public void undoOfTheSecondOfTwoSwipesKeepsOnlyItsRow() {
        saveEvent("First", DAY, "0");
        saveEvent("Second", 2 * DAY, "0");
        swipeTwoAndUndoTheSecond(start());
        // The first swipe removes First and the second removes Second. Undoing only the second
        // brings Second back, while First's row is deleted when its own window ends.
        assertEquals(1, rows().size());
        assertEquals("Second", rows().get(0)[1]);
    }

    /** Swipes the top row away twice, 100 ms apart, and takes the second back with UNDO. */
    static void swipeTwoAndUndoTheSecond(Activity activity) {
        RecyclerView list = list(activity);
        for (int i = 0; i < 2; i++) {
            ((SwipeCallback.OnSwipeListener) activity).onSwipe(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
            idle(100);
        }
        lastWithId(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action).performClick();
        // Long enough for both undo windows to run out.
        idle(4000);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The last view in the tree with the id: the newest snackbar's, where an older one is still leaving. */
    static View lastWithId(View view, int id) {
        // Children are searched after the view itself and later matches replace earlier ones, so
        // the last match in tree order wins. A newer snackbar is added after the older one, so its
        // action is the one found.
        View found = view.getId() == id ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = lastWithId(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    @Test
    public void aRowBoundToAnotherEventShowsOnlyThatEventAndStopsTickingWithTheScreen() {
        saveEvent("Trip", 5 * DAY + 60000, "0");
        saveEvent("Old", -DAY, "0");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1000);
        RecyclerView list = list(home.get());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("05", text(row.itemView, R.id.days));

        // Rebinds the first holder to the past event Old. The watcher then shows whether the
        // ticker of its earlier binding still writes the days text.
        list.getAdapter().onBindViewHolder(row, 1);
        List<String> days = new ArrayList<>();
        ((TextView) row.itemView.findViewById(R.id.days)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                days.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });
        idle(2000);
        // During the 2 s after rebinding to a past event, the days text is never rewritten.
        assertEquals(new ArrayList<>(), days);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.complate_layout).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.R_count_down).getVisibility());

        list.getAdapter().onBindViewHolder(row, 0);
        idle(1000);
        // Bound back to Trip, the holder ticks once in the next second. After the activity is
        // destroyed, no further tick changes it.
        assertEquals(1, days.size());
        home.pause().stop().destroy();
        idle(3000);
        assertEquals(1, days.size());
    }

    @Test
    public void aTapAfterASwipeOpensTheTappedRowsOwnEvent() {
        saveEvent("First", DAY, "0");
        saveEvent("Second", 2 * DAY, "0");
        HomeActivity activity = start();
        RecyclerView list = list(activity);
        // The view is taken before the swipe. After the swipe it sits at adapter position 0, yet
        // tapping it must open Second and not whatever is now at its old position.
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        activity.onSwipe(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        idle(100);
        second.findViewById(R.id.relative_layout).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit intent's "edit" array carries the event's title first.
        assertEquals("Second", edit.getStringArrayExtra("edit")[0]);
    }

    @Test
    public void menuEntriesStartTheirIntentsAndCloseTheMenu() {
        HomeActivity activity = start();
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Mail";
        // Registers an app for mailto SENDTO intents so that the contact entry can resolve one and
        // open a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        Intent addNew = pick(activity, R.id.add_new);
        assertEquals(AddNewWidget.class.getName(), addNew.getComponent().getClassName());
        assertEquals("INSERT", addNew.getStringExtra("Action"));
        assertEquals("market://details?id=com.quamevik.countdown", pick(activity, R.id.rating).getDataString());
        assertEquals(HowToUseActivity.class.getName(), pick(activity, R.id.help).getComponent().getClassName());
        Intent share = pick(activity, R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quamevik.countdown"));
        assertEquals(Intent.ACTION_CHOOSER, pick(activity, R.id.contct_us).getAction());
        assertTrue(pick(activity, R.id.gst_calculatore).getDataString().contains("com.example.calculator"));

        openMenuWithNavButton(activity);
        // Tapping the menu's empty area closes it without starting anything.
        activity.navigationDialog.findViewById(R.id.empty_view).performClick();
        assertFalse(activity.navigationDialog.isShowing());
    }

    private static void openMenuWithNavButton(HomeActivity activity) {
        activity.navButton.performClick();
    }

    /** Opens the menu with the nav button, taps the entry and returns the intent it started. */
    private static Intent pick(HomeActivity activity, int entry) {
        openMenuWithNavButton(activity);
        Dialog menu = activity.navigationDialog;
        assertTrue(menu.isShowing());
        menu.findViewById(entry).performClick();
        assertFalse(menu.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSwipeToTheRightOpensTheMenu() {
        HomeActivity activity = start();
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 300, 0));
        // A 200 px move to the right within 100 ms, with almost no vertical change, counts as a
        // swipe that opens the menu.
        activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 220, 310, 0));
        assertTrue(activity.navigationDialog.isShowing());
    }

    @Test
    public void backOnlineShowsTheWaitAndExitDialogsThenCloses() {
        HomeActivity activity = start();
        activity.onBackPressed();
        // Online, back first shows a wait dialog, then after 100 ms the exit dialog, and the
        // activity finishes 2000 ms later without further input.
        assertTrue(activity.waitDialog.isShowing());
        idle(100);
        assertTrue(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        idle(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineClosesOnASecondPressWithinTwoSeconds() {
        goOffline();
        HomeActivity activity = start();
        activity.onBackPressed();
        assertEquals("Press Back Again To Exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms lets the two-second window lapse, so the next press counts as a first press
        // again. The press after 1500 ms falls inside the window and closes the app.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adSlotHidesWhenNoAdComes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = start();
        View slot = activity.findViewById(R.id.fl_adplaceholder);
        idle(100);
        // With storage granted, the ad slot is hidden within 100 ms when no ad arrives.
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void deniedStorageShowsTheExplanationWhoseOkAsksAgainAndCancelCloses() {
        HomeActivity activity = start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The storage request is expected under code 117, and deny answers with the same code.
        assertEquals(117, first.requestCode);

        String[] permissions = first.requestedPermissions;
        deny(activity, permissions);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the explanation must issue a fresh permission request; Cancel instead finishes the
        // activity.
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        deny(activity, permissions);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /** Answers the pending permission request with a denial, as the system does. */
    private static void deny(Activity activity, String[] permissions) {
        // Activity refuses a new requestPermissions call while this framework flag is set, and the
        // system clears it when it delivers an answer. Clearing it here lets the OK button's
        // request go through.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        // -1 is PERMISSION_DENIED, one entry per requested permission, and there are two entries.
        activity.onRequestPermissionsResult(117, permissions, new int[]{-1, -1});
    }

    @Test
    public void anUnforcedUpdateCanBeLeftForLaterAndAForcedOneOnlyExited() {
        HomeActivity activity = start();
        // "0" shows the unforced dialog, whose cancel button reads update_later and only closes
        // it. "1" labels that button update_cancel and shows the given text in scroll.
        activity.showUpdateDialog("0", "news");
        Dialog later = ShadowDialog.getLatestDialog();
        TextView cancel = later.findViewById(R.id.btn_cancel);
        assertEquals(activity.getString(R.string.update_later), cancel.getText().toString());
        cancel.performClick();
        assertFalse(later.isShowing());

        activity.showUpdateDialog("1", "news");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_cancel),
                ((TextView) forced.findViewById(R.id.btn_cancel)).getText().toString());
        assertEquals("news", ((TextView) forced.findViewById(R.id.scroll)).getText().toString());
    }
}
