/*
 * Robolectric tests for AddNewWidget, the screen that creates or edits an event. The tests fill in
 * its fields and pick pictures, backgrounds, fonts and designs from the store, downloaded and
 * camera grids. After saving, they check the stored row, the files fetched from the store server,
 * the home list and the home-screen widget. setUp marks the app as launched, starts the store
 * server and seeds STORE_DP, STORE_FONT and STORE_WIDGET with one entry each, whose links point at
 * that server. Store picks finish later than the tap, so tests poll with waitFor until the
 * activity's path fields are set, then compare the copies byte for byte with the server's files.
 */
package com.quamevik.countdown.Activites;

import static com.quamevik.countdown.Activites.HomeActivityTest.DAY;
import static com.quamevik.countdown.Activites.HomeActivityTest.idle;
import static com.quamevik.countdown.Activites.HomeActivityTest.text;
import static com.quamevik.countdown.TestSupport.launchedBefore;
import static com.quamevik.countdown.TestSupport.rows;
import static com.quamevik.countdown.TestSupport.saveEvent;
import static com.quamevik.countdown.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.tasks.UpdateApiTest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AddNewWidgetTest {

    /**
     * URL prefix of the store server started in setUp. Every seeded link is built from it, and
     * sameAsStore compares downloads against the same relative paths under
     * stubs/store-server/files.
     */
    static final String FILES = "http://127.0.0.1:8089/files/";

    Application app;
    StoreServer store;
    /**
     * The app's storage folder. Downloads are expected under it in DP, BACKGROUND,
     * OFFLINE_FONTS/FONTS and PeeDefine/<design name>.
     */
    File storage;

    @Before
    public void setUp() throws Exception {
        launchedBefore();
        app = RuntimeEnvironment.getApplication();
        storage = AppUtils.getStorageDir(app);
        store = UpdateApiTest.startStore();
        // The store tables as a sync with the store stand-in leaves them.
        WidgetDao dao = new WidgetDao(app).open();
        // A STORE_DP row holds the thumbnail link, kind and date. STORE_FONT holds the thumbnail
        // link, font file link and date. STORE_WIDGET holds name, font colour, thumbnail,
        // background, font, type and date, the same column order that STORE_WIDGET_OFFLINE is
        // later read by.
        dao.insertStoreRow(1, new String[]{"STORE_DP", FILES + "dp/star.png", "picture", "2026-12-01"});
        dao.insertStoreRow(1, new String[]{"STORE_FONT", FILES + "font/mono-thumb.png", FILES + "font/mono.ttf", "2026-12-01"});
        dao.insertStoreRow(1, new String[]{"STORE_WIDGET", "Night", "#FFFF00", FILES + "widget/night-thumb.png",
                FILES + "widget/night-back.png", FILES + "font/bold.ttf", "design", "2026-12-01"});
        dao.close();
    }

    @After
    public void tearDown() {
        store.stop();
        // The timer is a static field, so it outlives the test and would keep ticking into the
        // next one unless cancelled here.
        if (CountWidgetService.timer != null) {
            CountWidgetService.timer.cancel();
        }
    }

    static AddNewWidget startToInsert() {
        return Robolectric.buildActivity(AddNewWidget.class, new Intent().putExtra("Action", "INSERT")).setup().get();
    }

    /** Opens the grid of the picker button and taps the picture of its item at the position. */
    static void pick(AddNewWidget activity, int button, int position, int picture) {
        activity.findViewById(button).performClick();
        // The grid is only filled after the click's work runs on the main looper; without idling,
        // findViewHolderForAdapterPosition would find no holder.
        idle(100);
        RecyclerView grid = activity.findViewById(R.id.picker_grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(picture).performClick();
    }

    static String path(File folder, String... names) {
        return Paths.get(folder.getAbsolutePath(), names).toString();
    }

    static boolean sameAsStore(String path, String storeFile) throws Exception {
        // Files.mismatch returns -1 only when both files have equal content. The exists check
        // comes first because mismatch throws when the downloaded file is missing.
        return Files.exists(Paths.get(path))
                && Files.mismatch(Paths.get(path), Paths.get("stubs/store-server/files", storeFile)) == -1;
    }

    @Test
    public void anEventAddedWithItsPicksIsStoredAndShowsOnTheHomeList() throws Exception {
        AddNewWidget activity = startToInsert();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Trip");
        ((EditText) activity.findViewById(R.id.edit_description)).setText("Beach");
        activity.findViewById(R.id.text_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January. This yields the shown "15 Jan 2031" and
        // the stored "2031-01-15".
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        activity.findViewById(R.id.text_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("15 Jan 2031", text(activity.findViewById(android.R.id.content), R.id.text_date));
        // Reminder choice 2 is stored as "15 Minute" and 900000 ms, which is 15 × 60 × 1000.
        activity.reminderSpinner.setSelection(2);
        ((LinearLayout) activity.findViewById(R.id.color_swatches)).getChildAt(1).performClick();
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.preview_count)).getCurrentTextColor());

        pick(activity, R.id.pick_dp_store, 0, R.id.clip_img);
        // The path is empty until the store file has been fetched, so the test waits before
        // picking the next item.
        waitFor("the store picture", () -> !activity.dpPath.isEmpty());
        pick(activity, R.id.pick_back_store, 0, R.id.widget_img);
        waitFor("the store background", () -> !activity.backPath.isEmpty());
        pick(activity, R.id.pick_font_store, 0, R.id.clip_img);
        String font = path(storage, "OFFLINE_FONTS", "FONTS", "mono.ttf");
        // The font counts as picked only once both the activity and the STORE_FONT__OFFLINE row
        // point at the local copy.
        waitFor("the store font", () -> font.equals(activity.fontPath)
                && font.equals(rows("STORE_FONT__OFFLINE").get(0)[2]));
        assertTrue(sameAsStore(activity.dpPath, "dp/star.png"));
        assertTrue(sameAsStore(activity.backPath, "widget/night-back.png"));
        assertTrue(sameAsStore(font, "font/mono.ttf"));
        assertTrue(sameAsStore(rows("STORE_FONT__OFFLINE").get(0)[1], "font/mono-thumb.png"));

        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        // Columns 1 to 13 of the saved row are name, date, time, three zeros, picture, background,
        // font, colour, reminder ms, description and reminder label. Column 0 is skipped.
        assertArrayEquals(new String[]{"Trip", "2031-01-15", "09:30:00", "0", "0", "0", path(storage, "DP", "star.png"),
                path(storage, "BACKGROUND", "night-back.png"), font, "#FF0000", "900000", "Beach", "15 Minute"},
                java.util.Arrays.copyOfRange(rows().get(0), 1, 14));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View row = HomeActivityTest.list(home).getChildAt(0);
        assertEquals("Trip", text(row, R.id.widgetname));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.widgetname)).getCurrentTextColor());
    }

    @Test
    public void downloadedAndCameraPicksAreOfferedInTheirGrids() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // An image in DCIM/Camera becomes position 0 of the camera grid, and picking it sets
        // dpPath to that file's absolute path.
        Files.copy(Paths.get("stubs/store-server/files/dp/leaf.png"), new File(camera, "IMG_1.png").toPath());
        AddNewWidget activity = startToInsert();

        pick(activity, R.id.pick_camera, 0, R.id.clip_img);
        assertEquals(new File(camera, "IMG_1.png").getAbsolutePath(), activity.dpPath);

        pick(activity, R.id.pick_dp_store, 0, R.id.clip_img);
        String picture = path(storage, "DP", "star.png");
        waitFor("the store picture", () -> picture.equals(activity.dpPath));
        pick(activity, R.id.pick_back_store, 0, R.id.widget_img);
        String background = path(storage, "BACKGROUND", "night-back.png");
        waitFor("the store background", () -> background.equals(activity.backPath));
        pick(activity, R.id.pick_font_store, 0, R.id.clip_img);
        String font = path(storage, "OFFLINE_FONTS", "FONTS", "mono.ttf");
        waitFor("the store font", () -> font.equals(rows("STORE_FONT__OFFLINE").get(0)[2]));

        // Clearing all three paths means the later asserts can only pass if the offline grids
        // themselves offer the files downloaded above.
        activity.dpPath = activity.backPath = activity.fontPath = "";
        pick(activity, R.id.pick_dp_offline, 0, R.id.clip_img);
        pick(activity, R.id.pick_back_offline, 0, R.id.widget_img);
        View spinner = ((RecyclerView) activity.findViewById(R.id.picker_grid)).getChildAt(0).findViewById(R.id.widget_progress);
        // The background cell shows a spinner while its image loads, and the test waits for it to
        // go before moving on.
        waitFor("the loaded background's spinner to go", () -> spinner.getVisibility() == View.GONE);
        pick(activity, R.id.pick_font_offline, 0, R.id.clip_img);
        assertEquals(picture, activity.dpPath);
        assertEquals(background, activity.backPath);
        assertEquals(font, activity.fontPath);
    }

    @Test
    public void aStoreDesignSetsColourFontAndBackgroundAndIsOfferedOnceDownloaded() {
        AddNewWidget activity = startToInsert();
        // A design sets the font colour at once from its row, while its background and font arrive
        // later under PeeDefine/Night.
        pick(activity, R.id.pick_design_store, 0, R.id.widget_img);
        assertEquals("#FFFF00", activity.fontColor);
        String font = path(storage, "PeeDefine", "Night", "bold.ttf");
        String background = path(storage, "PeeDefine", "Night", "night-back.png");
        waitFor("the design", () -> background.equals(activity.backPath) && font.equals(activity.fontPath));
        // Columns 3 to 5 of the offline design row are rewritten to the local thumbnail,
        // background and font paths.
        String[] design = rows("STORE_WIDGET_OFFLINE").get(0);
        assertEquals(path(storage, "PeeDefine", "Night", "night-thumb.png"), design[3]);
        assertEquals(background, design[4]);
        assertEquals(font, design[5]);

        activity.fontColor = activity.backPath = activity.fontPath = "";
        pick(activity, R.id.pick_design_offline, 0, R.id.widget_img);
        assertEquals("#FFFF00", activity.fontColor);
        assertEquals(background, activity.backPath);
        assertEquals(font, activity.fontPath);
    }

    @Test
    public void aStoreFontOrDesignWhoseThumbnailFailsStillBringsItsFiles() {
        WidgetDao dao = new WidgetDao(app).open();
        // Both thumbnail links name files the server is not given, so only the thumbnails fail.
        // These second rows sit at grid position 1.
        dao.insertStoreRow(2, new String[]{"STORE_FONT", FILES + "font/gone.png", FILES + "font/mono.ttf", "2026-12-01"});
        dao.insertStoreRow(2, new String[]{"STORE_WIDGET", "Rose", "#FF00FF", FILES + "widget/gone.png",
                FILES + "widget/rose-back.png", FILES + "font/bold.ttf", "design", "2026-12-01"});
        dao.close();
        AddNewWidget activity = startToInsert();

        pick(activity, R.id.pick_font_store, 1, R.id.clip_img);
        String font = path(storage, "OFFLINE_FONTS", "FONTS", "mono.ttf");
        waitFor("the store font", () -> font.equals(activity.fontPath));
        pick(activity, R.id.pick_design_store, 1, R.id.widget_img);
        String background = path(storage, "PeeDefine", "Rose", "rose-back.png");
        waitFor("the design", () -> background.equals(activity.backPath)
                && path(storage, "PeeDefine", "Rose", "bold.ttf").equals(activity.fontPath));
    }

    @Test
    public void editingAnEventFromTheHomeListChangesItsRowListAndWidget() {
        // The event is 3 days and 5 s ahead. saveEvent returns its id, which the widget is bound
        // to through the "wid_id" preference.
        int event = saveEvent("Trip", 3 * DAY + 5000, "0");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(CountWidgetProvider.class, R.layout.widget_layout);
        app.getSharedPreferences("widget_shared", 0).edit().putInt("wid_id", event).apply();
        CountWidgetProvider.sendUpdate(app, manager, widgetId);
        idle(0);
        // Forgets services started by the widget update, so the service fetched after saving is
        // one started after this point.
        shadowOf(app).clearStartedServices();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivityTest.list(home.get()).getChildAt(0).findViewById(R.id.relative_layout).performClick();
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("EDIT", edit.getStringExtra("Action"));
        // The edit intent carries the bound widget's id under "sw_id".
        assertEquals(widgetId, edit.getIntExtra("sw_id", 0));

        AddNewWidget activity = Robolectric.buildActivity(AddNewWidget.class, edit).setup().get();
        EditText name = activity.findViewById(R.id.edit_name);
        assertEquals("Trip", name.getText().toString());
        // saveEvent stores "about " plus the title as the description.
        assertEquals("about Trip", ((EditText) activity.findViewById(R.id.edit_description)).getText().toString());
        name.setText("Journey");
        String[] before = rows().get(0);
        activity.findViewById(R.id.btn_save).performClick();
        idle(0);

        String[] after = rows().get(0);
        assertEquals("Journey", after[1]);
        before[1] = "Journey";
        // Apart from the name, the row stays the same, including its id column, so the edit
        // updated the row rather than inserting a new one.
        assertArrayEquals(before, after);
        // Pausing and resuming makes the home list reread the stored events.
        home.pause().resume();
        idle(0);
        assertEquals("Journey", text(HomeActivityTest.list(home.get()).getChildAt(0), R.id.widgetname));

        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs it to redraw the widget.
        Robolectric.buildService(CountWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor("the widget", () -> "Journey".equals(text(shadowOf(manager).getViewFor(widgetId), R.id.name_widget)));
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsStored() {
        AddNewWidget activity = startToInsert();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Without a name, saving shows a toast, keeps the screen open and writes no row.
        assertEquals(0, rows().size());
    }
}
