/*
 * Robolectric test of the store sync that HomeActivity runs on start, against a local StoreServer
 * started before and stopped after each test. The first launch must fill STORE_DP, STORE_FONT and
 * STORE_WIDGET and show one update dialog. A second launch, after UpdateApi's static counts are
 * cleared, must neither add rows nor show another dialog. Storage permissions are granted in setUp
 * before the server starts.
 */
package com.quamevik.countdown.Classes.tasks;

import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.rows;
import static com.quamevik.countdown.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.model.ExampleInstrumentedTest;
import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateApiTest {

    StoreServer store;

    /** Starts the store stand-in where the app looks for the store server. */
    public static StoreServer startStore() throws Exception {
        return StoreServer.start(URI.create(ExampleInstrumentedTest.a()).getPort(), Paths.get("stubs/store-server"));
    }

    @Before
    public void setUp() throws Exception {
        launchedBefore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store = startStore();
    }

    @After
    public void tearDown() {
        store.stop();
    }

    /**
     * Filters every dialog Robolectric recorded as shown down to those whose layout has
     * R.id.scroll, which is how the update dialog is told apart.
     */
    static List<Dialog> updateDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.scroll) != null) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    @Test
    public void startingOnlineFillsTheStoreTablesAndShowsTheUpdateDialogOnceADay() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the store tables", () -> rows("STORE_WIDGET").size() == 2);
        assertEquals(2, rows("STORE_DP").size());
        // Column 1 of STORE_DP and column 2 of STORE_FONT hold file URLs on the local server at
        // port 8089.
        assertEquals("http://127.0.0.1:8089/files/dp/star.png", rows("STORE_DP").get(0)[1]);
        assertEquals(1, rows("STORE_FONT").size());
        assertEquals("http://127.0.0.1:8089/files/font/mono.ttf", rows("STORE_FONT").get(0)[2]);
        assertEquals("Night", rows("STORE_WIDGET").get(0)[1]);

        assertEquals(1, updateDialogs().size());
        Dialog update = updateDialogs().get(0);
        assertEquals("2.0",
                ((TextView) update.findViewById(R.id.scroll)).getText().toString());
        assertEquals(update.getContext().getString(R.string.update_later),
                ((TextView) update.findViewById(R.id.btn_cancel)).getText().toString());

        // The counts are static and keep their values from the first launch; emptying them lets
        // the wait below tell when the second sync has set widgetCount again.
        UpdateApi.dpCount = UpdateApi.fontCount = UpdateApi.widgetCount = "";
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the second sync", () -> UpdateApi.widgetCount.equals("0"));
        assertEquals("0", UpdateApi.dpCount);
        assertEquals("0", UpdateApi.fontCount);
        assertEquals(2, rows("STORE_DP").size());
        assertEquals(1, rows("STORE_FONT").size());
        assertEquals(2, rows("STORE_WIDGET").size());
        // Still one dialog: the second launch on the same day shows no new update dialog.
        assertEquals(1, updateDialogs().size());
    }
}
