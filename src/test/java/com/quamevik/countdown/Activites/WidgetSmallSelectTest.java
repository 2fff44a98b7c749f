/*
 * Robolectric tests for the screen that picks an event for a small widget. Each test clears the
 * first-launch flag, saves events with TestSupport and starts WidgetSmallSelect with a configure
 * intent. The tests then check its list, swipe-to-delete with undo, and back presses. Swipe, undo
 * and waiting go through HomeActivityTest helpers.
 */
package com.quamevik.countdown.Activites;

import static com.quamevik.countdown.Activites.HomeActivityTest.goOffline;
import static com.quamevik.countdown.Activites.HomeActivityTest.idle;
import static com.quamevik.countdown.Activites.HomeActivityTest.text;
import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.rows;
import static com.quamevik.countdown.TestSupport.saveEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.quamevik.countdown.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetSmallSelectTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the first-launch flag already cleared.
        launchedBefore();
    }

    /**
     * Builds the activity through create, start and resume with an ACTION_APPWIDGET_CONFIGURE
     * intent for widget id 7; no widget with that id is created in these tests.
     */
    static WidgetSmallSelect startToConfigure() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        return Robolectric.buildActivity(WidgetSmallSelect.class, intent).setup().get();
    }

    @Test
    public void startedToConfigureAWidgetItListsTheSavedEvents() {
        saveEvent("Trip", HomeActivityTest.DAY, "0");
        saveEvent("Party", 2 * HomeActivityTest.DAY, "0");
        WidgetSmallSelect activity = startToConfigure();
        RecyclerView list = activity.findViewById(R.id.widget_list_recycle);
        assertEquals(2, list.getAdapter().getItemCount());
        // Both save order and due order put Party, due two days out, at child 1.
        assertEquals("Party", text(list.getChildAt(1), R.id.widgetname));
    }

    @Test
    public void aLeftSwipeDeletesTheEventAfterTheUndoWindow() {
        saveEvent("Trip", HomeActivityTest.DAY, "0");
        WidgetSmallSelect activity = startToConfigure();
        RecyclerView list = activity.findViewById(R.id.widget_list_recycle);
        // Calls the activity's swipe callback directly with ItemTouchHelper.LEFT for the row at
        // adapter position 0, with no drag gesture.
        activity.onSwipe(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        // Gives the snackbar time to be posted before its text is read.
        idle(100);
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Trip removed from widget List!", message.getText().toString());
        // Waiting 3500 ms without pressing undo lets the removal reach Event_list, which then has
        // no rows.
        idle(3500);
        assertEquals(0, rows().size());
    }

    @Test
    public void undoOfTheSecondOfTwoSwipesKeepsOnlyItsRow() {
        saveEvent("First", HomeActivityTest.DAY, "0");
        saveEvent("Second", 2 * HomeActivityTest.DAY, "0");
        // The shared helper swipes both rows and undoes only the second, so only the first
        // deletion goes through. Column 1 holds the name, since saveEvent writes it first after
        // the id.
        HomeActivityTest.swipeTwoAndUndoTheSecond(startToConfigure());
        assertEquals(1, rows().size());
        assertEquals("Second", rows().get(0)[1]);
    }

    @Test
    public void backOfflineClosesOnASecondPress() {
        // With the network off, the first back press leaves the activity running and only the
        // second finishes it.
        goOffline();
        WidgetSmallSelect activity = startToConfigure();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
