/*
 * Runs an event form whose choices live in fields: the date and time in eventTime, the reminder in
 * the spinner, and the look in dpPath, backPath, fontPath and fontColor. Every change redraws a
 * live countdown preview. onCreate wires the views and opens the DAO, then for an edit loads the
 * stored values before the first showDateTime, so the preview starts from them. Picker buttons
 * swap the grid's adapter, and each pick comes back through a StoreListener method that sets one
 * field and redraws. save writes ten values through WidgetDao, and for an edit it also re-sends
 * the event to any home-screen widgets whose ids came with the intent.
 */
package com.quamevik.countdown.Activites;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quamevik.countdown.Adapter.CameraAdepter;
import com.quamevik.countdown.Adapter.ClipArtAdepter;
import com.quamevik.countdown.Adapter.ClipArtAdepterOffline;
import com.quamevik.countdown.Adapter.CustomWidgetAdepter;
import com.quamevik.countdown.Adapter.CustomWidgetAdepterOffline;
import com.quamevik.countdown.Adapter.FontAdepter;
import com.quamevik.countdown.Adapter.FontAdepterOffline;
import com.quamevik.countdown.Adapter.WidgetAdepter;
import com.quamevik.countdown.Adapter.WidgetAdepterOffline;
import com.quamevik.countdown.Classes.Common.AppUtils;
import com.quamevik.countdown.Classes.data.StoreListener;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.Classes.model.ClipArtItem;
import com.quamevik.countdown.Classes.model.FontItem;
import com.quamevik.countdown.Classes.model.WidgetItem;
import com.quamevik.countdown.R;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProvider;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderMedium;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProviderSmall;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds an event (Action "INSERT") or edits one (Action "EDIT", with the "edit" array, DB_ID and the
 * ids of the widgets that show it). The pickers' adapters report what was picked through
 * StoreListener: a picture, a background, a font colour or a font; each pick shows at once in the
 * preview.
 */
public class AddNewWidget extends AppCompatActivity implements StoreListener {

    /** Reminder offsets in milliseconds, in the order of AppUtils.reminderLabels. */
    static final long[] REMINDER_MILLIS = {0L, 5 * 60 * 1000L, 15 * 60 * 1000L, 30 * 60 * 1000L,
            24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L, 30 * 24 * 60 * 60 * 1000L};
    /** Folders under the storage dir that the store downloads go to. */
    static final String DP_FOLDER = "DP";
    static final String BACKGROUND_FOLDER = "BACKGROUND";
    static final String FONT_FOLDER = "FONTS";

    EditText nameInput, descriptionInput;
    TextView dateText, timeText, previewCount;
    ImageView previewDp;
    LinearLayout previewLayout;
    Spinner reminderSpinner;
    RecyclerView pickerGrid;

    /**
     * Opened in onCreate and closed in onDestroy, so every read and write of this screen shares
     * this one connection.
     */
    private WidgetDao dbHelper;
    /**
     * Becomes "EDIT" only in fillFromExtras; save uses it to choose between updating row dbId and
     * inserting a new row.
     */
    private String action = "INSERT";
    /**
     * Set only from the edit intent; a widget id of 0 means no widget of that size shows this
     * event, and redrawWidgets skips it.
     */
    private int dbId, widgetId, mediumWidgetId, smallWidgetId;
    /**
     * Starts at the current moment; the date and time dialogs change only their own fields, so a
     * date pick keeps the hour and minute already chosen.
     */
    private final Calendar eventTime = Calendar.getInstance();
    /**
     * US locale keeps the digits ASCII, so the stored date and time join into the "yyyy-MM-dd
     * HH:mm:ss" pattern that fillFromExtras parses back.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * An empty string means nothing was picked; showPreview then falls back to the default font,
     * colour or background, and save stores "" as it is.
     */
    String dpPath = "", backPath = "", fontPath = "", fontColor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_widget);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.add_event);

        nameInput = findViewById(R.id.edit_name);
        descriptionInput = findViewById(R.id.edit_description);
        dateText = findViewById(R.id.text_date);
        timeText = findViewById(R.id.text_time);
        previewCount = findViewById(R.id.preview_count);
        previewDp = findViewById(R.id.preview_dp);
        previewLayout = findViewById(R.id.preview_layout);
        reminderSpinner = findViewById(R.id.spinner_reminder);
        pickerGrid = findViewById(R.id.picker_grid);
        // Picker items are laid out three to a row.
        pickerGrid.setLayoutManager(new GridLayoutManager(this, 3));

        dbHelper = new WidgetDao(this);
        // Must be open before fillFromExtras and showPicker query it.
        dbHelper.open();

        ArrayAdapter<String> reminders = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppUtils.reminderLabels);
        reminders.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(reminders);

        addColorSwatches();

        // One listener serves all nine picker buttons; showPicker tells them apart by view id.
        View.OnClickListener pickerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(v.getId());
            }
        };
        // pick_design_offline has no case of its own in showPicker and is served by its default
        // branch.
        for (int id : new int[]{R.id.pick_camera, R.id.pick_dp_offline, R.id.pick_dp_store, R.id.pick_back_offline,
                R.id.pick_back_store, R.id.pick_font_store, R.id.pick_font_offline, R.id.pick_design_store,
                R.id.pick_design_offline}) {
            findViewById(id).setOnClickListener(pickerClick);
        }

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddNewWidget.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The month arrives zero-based, as Calendar stores it, so it is set
                        // unchanged; hour and minute stay as they were.
                        eventTime.set(year, month, day);
                        showDateTime();
                    }
                }, eventTime.get(Calendar.YEAR), eventTime.get(Calendar.MONTH), eventTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(AddNewWidget.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Seconds are not touched here; they stay as onCreate zeroed them or as
                        // the edited row's time gave them.
                        eventTime.set(Calendar.HOUR_OF_DAY, hour);
                        eventTime.set(Calendar.MINUTE, minute);
                        showDateTime();
                    }
                }, eventTime.get(Calendar.HOUR_OF_DAY), eventTime.get(Calendar.MINUTE), true).show();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Runs before fillFromExtras, which replaces the whole time on an edit; for a new event it
        // trims the current moment, e.g. 10:15:42.318 becomes 10:15:00.000.
        eventTime.set(Calendar.SECOND, 0);
        eventTime.set(Calendar.MILLISECOND, 0);
        if ("EDIT".equals(getIntent().getStringExtra("Action"))) {
            fillFromExtras();
        }
        // Called after any edit values are loaded, so the first date, time and preview shown are
        // the stored ones.
        showDateTime();
    }

    /**
     * The "edit" array holds name, date, time, picture, background, font, font colour, reminder
     * offset and reminder label, in the order WidgetAdepterHome builds it; the description comes
     * from the row itself.
     */
    private void fillFromExtras() {
        // From here save updates row dbId instead of inserting.
        action = "EDIT";
        // Needs at least nine entries; index 7, the reminder offset, is not read, because the
        // spinner is matched by the label at index 8.
        String[] edit = getIntent().getStringArrayExtra("edit");
        // Each of these ids falls back to 0 when the extra is missing.
        dbId = getIntent().getIntExtra("DB_ID", 0);
        widgetId = getIntent().getIntExtra("sw_id", 0);
        mediumWidgetId = getIntent().getIntExtra("swm_id", 0);
        smallWidgetId = getIntent().getIntExtra("sws_id", 0);

        nameInput.setText(edit[0]);
        try {
            // If parsing fails, eventTime keeps the current time with zeroed seconds, and the
            // failure is only logged.
            eventTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(edit[1] + " " + edit[2]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dpPath = edit[3];
        backPath = edit[4];
        fontPath = edit[5];
        fontColor = edit[6];
        // indexOf returns -1 for a label no longer in reminderLabels; Math.max turns that into the
        // first entry.
        reminderSpinner.setSelection(Math.max(0, Arrays.asList(AppUtils.reminderLabels).indexOf(edit[8])));

        // Every row is visited: column 0 is compared with dbId and column 12 gives the
        // description, so a later match would overwrite an earlier one.
        Cursor cursor = dbHelper.queryTable("Event_list");
        while (!cursor.isAfterLast()) {
            if (cursor.getInt(0) == dbId) {
                descriptionInput.setText(cursor.getString(12));
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    private void addColorSwatches() {
        LinearLayout swatches = findViewById(R.id.color_swatches);
        // Turns 36 density-independent pixels into pixels, e.g. 36 × 2.0 = 72 px on a screen of
        // density 2.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        // Declared final so each swatch's listener captures its own colour string.
        for (final String colour : AppUtils.colorHexes) {
            View swatch = new View(this);
            swatch.setBackgroundColor(Color.parseColor(colour));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A swatch tap takes the same path as a colour picked from a design, and so
                    // redraws the preview.
                    onFontColorPicked(colour);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
        }
    }

    /** Fills the picker grid from the source that the tapped button names. */
    void showPicker(int buttonId) {
        File storage = AppUtils.getStorageDir(this);
        RecyclerView.Adapter adapter;
        switch (buttonId) {
            case R.id.pick_camera:
                // The device's public DCIM/Camera folder; listFiles yields an empty list if it
                // cannot be read.
                File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                adapter = new CameraAdepter(listFiles(camera), this, this);
                break;
            case R.id.pick_dp_offline:
                adapter = new ClipArtAdepterOffline(listFiles(new File(storage, DP_FOLDER)), this, this);
                break;
            case R.id.pick_dp_store:
                List<ClipArtItem> clips = new ArrayList<>();
                // The first four columns of each store picture row become the ClipArtItem's fields
                // in column order.
                for (String[] row : readRows(R.string.retrive_dp_table)) {
                    clips.add(new ClipArtItem(row[0], row[1], row[2], row[3]));
                }
                adapter = new ClipArtAdepter(clips, this, this, DP_FOLDER);
                break;
            case R.id.pick_back_offline:
                adapter = new CustomWidgetAdepterOffline(listFiles(new File(storage, BACKGROUND_FOLDER)), this, this);
                break;
            case R.id.pick_back_store:
                // Backgrounds and store designs read the same widget table; only the folder
                // argument differs, "" for designs.
                adapter = new CustomWidgetAdepter(readWidgets(R.string.retrive_widget_table), this, this, BACKGROUND_FOLDER);
                break;
            case R.id.pick_font_store:
                adapter = new FontAdepter(readFonts(R.string.retrive_font_table), this, this, FONT_FOLDER);
                break;
            case R.id.pick_font_offline:
                adapter = new FontAdepterOffline(readFonts(R.string.retrive_offline_font_table), this, this);
                break;
            case R.id.pick_design_store:
                adapter = new WidgetAdepter(readWidgets(R.string.retrive_widget_table), this, this, "");
                break;
            // Catches pick_design_offline and any id not listed above.
            default:
                adapter = new WidgetAdepterOffline(readWidgets(R.string.retrive_offline_widget_table), this, this);
                break;
        }
        pickerGrid.setAdapter(adapter);
    }

    /**
     * Returns absolute paths in File's natural order; File.listFiles returns null for a missing or
     * unreadable folder, and that gives an empty list.
     */
    private List<String> listFiles(File folder) {
        List<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Every row of a store table, its columns as strings and "" past the table's last column. */
    private List<String[]> readRows(int table) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = dbHelper.queryTable(getString(table));
        while (!cursor.isAfterLast()) {
            // Eight slots, because WidgetItem, the widest item built here, reads indexes 0 to 7.
            String[] row = new String[8];
            Arrays.fill(row, "");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rows;
    }

    private List<FontItem> readFonts(int table) {
        List<FontItem> fonts = new ArrayList<>();
        for (String[] row : readRows(table)) {
            fonts.add(new FontItem(row[0], row[1], row[2], row[3]));
        }
        return fonts;
    }

    private List<WidgetItem> readWidgets(int table) {
        List<WidgetItem> widgets = new ArrayList<>();
        for (String[] row : readRows(table)) {
            widgets.add(new WidgetItem(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7]));
        }
        return widgets;
    }

    private void showDateTime() {
        // Calendar.MONTH is zero-based and indexes monthNames as it is, e.g. 2 for March.
        dateText.setText(eventTime.get(Calendar.DAY_OF_MONTH) + " " + AppUtils.monthNames[eventTime.get(Calendar.MONTH)]
                + " " + eventTime.get(Calendar.YEAR));
        // 24-hour, zero-padded, e.g. 9:05 shows as "09:05".
        timeText.setText(String.format(Locale.US, "%02d:%02d", eventTime.get(Calendar.HOUR_OF_DAY), eventTime.get(Calendar.MINUTE)));
        // Every date or time change also refreshes the countdown preview.
        showPreview();
    }

    /** Shows the time left, in the picked font and colour, over the picked picture and background. */
    private void showPreview() {
        // Whole seconds left, floored at 0 so a past event shows all zeros.
        long left = Math.max(0, eventTime.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        // Days:hours:minutes:seconds; e.g. 93784 s gives 93784/86400 = 1, 93784/3600 % 24 = 2,
        // 93784/60 % 60 = 3 and 93784 % 60 = 4, shown as "01:02:03:04"; 100 days or more widens
        // the first field.
        previewCount.setText(String.format(Locale.US, "%02d:%02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
        previewCount.setTextColor(TextUtils.isEmpty(fontColor) ? getResources().getColor(R.color.default_font_color) : Color.parseColor(fontColor));
        // With no font picked, the font file bundled in the assets is used.
        previewCount.setTypeface(TextUtils.isEmpty(fontPath) ? Typeface.createFromAsset(getAssets(), "fonts/DS-DIGI.TTF") : Typeface.createFromFile(fontPath));
        // With no picture picked, the ImageView keeps whatever it already shows.
        if (!TextUtils.isEmpty(dpPath)) {
            Glide.with(this).load(dpPath).into(previewDp);
        }
        if (TextUtils.isEmpty(backPath)) {
            previewLayout.setBackgroundResource(R.drawable.backgroun_widget);
        } else {
            previewLayout.setBackground(Drawable.createFromPath(backPath));
        }
    }

    void save() {
        // Trimmed first, so a name made only of spaces counts as empty and nothing is saved.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // The same position indexes REMINDER_MILLIS and reminderLabels, e.g. position 2 stores
        // 900000 ms (15 × 60 × 1000) together with its label.
        int reminder = reminderSpinner.getSelectedItemPosition();
        // Ten values in a fixed order: index 7 is the offset as text, index 8 the description and
        // index 9 the reminder label.
        String[] values = {name, dateFormat.format(eventTime.getTime()), timeFormat.format(eventTime.getTime()),
                dpPath, backPath, fontPath, fontColor, String.valueOf(REMINDER_MILLIS[reminder]),
                descriptionInput.getText().toString(), AppUtils.reminderLabels[reminder]};
        if (action.equals("EDIT")) {
            dbHelper.updateWidget(dbId, values);
            redrawWidgets();
        } else {
            dbHelper.insertWidget(values, 0, 0, 0);
        }
        // Closes the screen after either write; onDestroy then closes the DAO.
        finish();
    }

    /**
     * Hands the edited event again to the widgets that show it, as configuring them does, so that
     * their services read the new values.
     */
    private void redrawWidgets() {
        // Each size is handled on its own, so an event shown on several widgets updates them all.
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (widgetId != 0) {
            // The regular and medium widgets share the "widget_shared" file under different keys,
            // and the small widget uses its own file.
            rememberEvent("widget_shared", "wid_id");
            CountWidgetProvider.sendUpdate(this, manager, widgetId);
        }
        if (mediumWidgetId != 0) {
            rememberEvent("widget_shared", "wid_id_med");
            CountWidgetProviderMedium.sendUpdate(this, manager, mediumWidgetId);
        }
        if (smallWidgetId != 0) {
            rememberEvent("widget_shared_small", "wid_id_sml");
            CountWidgetProviderSmall.sendUpdate(this, manager, smallWidgetId);
        }
    }

    private void rememberEvent(String prefsName, String key) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // sendUpdate that follows already sees the new id.
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putInt(key, dbId);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate; no query may run on it after this.
        dbHelper.close();
        super.onDestroy();
    }

    /** A picture: a camera, downloaded or store picture. */
    @Override
    public void onPicturePicked(String path) {
        // An empty or null path is ignored, including the null a failed download reports, so the
        // previous choice stays in the preview.
        if (!TextUtils.isEmpty(path)) {
            dpPath = path;
            showPreview();
        }
    }

    /** A background: a downloaded or store background, or a design's. */
    @Override
    public void onBackgroundPicked(String path) {
        // Same rule as for pictures: an empty or null path keeps the current background.
        if (!TextUtils.isEmpty(path)) {
            backPath = path;
            showPreview();
        }
    }

    /** A font colour: a swatch's or a design's. */
    @Override
    public void onFontColorPicked(String colour) {
        // An empty colour keeps the current one; the value must be a string Color.parseColor
        // accepts, because showPreview parses it.
        if (!TextUtils.isEmpty(colour)) {
            fontColor = colour;
            showPreview();
        }
    }

    /** A font: a store or downloaded font, or a design's. */
    @Override
    public void onFontPicked(String path) {
        // An empty or null path keeps the current font; a set path is loaded with
        // Typeface.createFromFile in showPreview.
        if (!TextUtils.isEmpty(path)) {
            fontPath = path;
            showPreview();
        }
    }

    /**
     * Intentionally left empty: this screen has nothing to do when an update is reported.
     */
    @Override
    public void onUpdateAvailable(String... strings) {
    }
}
