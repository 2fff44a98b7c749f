package com.quamevik.countdown;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.quamevik.countdown.Classes.Common.FirstLaunchPrefs;
import com.quamevik.countdown.Classes.data.WidgetDao;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: saved events, and waiting for work on other threads. */
public class TestSupport {

    /** Saves an event the way AddNewWidget does, due in the given number of milliseconds; returns its row id. */
    public static int saveEvent(String name, long dueInMillis, String offset) {
        Date due = new Date(System.currentTimeMillis() + dueInMillis);
        WidgetDao dao = new WidgetDao(RuntimeEnvironment.getApplication()).open();
        dao.insertWidget(new String[]{name, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(due), "", "", "", "", offset, "about " + name,
                "At time of event"}, 0, 0, 0);
        List<String[]> rows = rows();
        dao.close();
        return Integer.parseInt(rows.get(rows.size() - 1)[0]);
    }

    /** The rows of Event_list, each column as a string. */
    public static List<String[]> rows() {
        return rows("Event_list");
    }

    public static List<String[]> rows(String table) {
        WidgetDao dao = new WidgetDao(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = dao.queryTable(table);
        List<String[]> rows = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        dao.close();
        return rows;
    }

    /** Marks the app as launched before, so that HomeActivity doesn't open the help screen. */
    public static void launchedBefore() {
        new FirstLaunchPrefs(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
    }

    /** Runs the main looper until the condition holds, giving other threads up to 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
