/*
 * Refreshes the regular countdown widgets once per queued job rather than continuously.
 * onHandleWork handles only the "action.DOWNLOAD_DATA" action: it keeps the intent's "receiver"
 * extra and then calls loadEvents and updateWidgets. loadEvents reads the "Event_list" table,
 * round-trips the events through JSON in the "widget_prefrence" preferences and loads ids from
 * "WidgetIds" in "widget_shared". updateWidgets draws each widget whose id equals an event's
 * getStartYear value, with updateCountdownViews filling the day, hour, minute and second images
 * and possibly scheduling a reminder. The preference files differ from the small service's, so the
 * two services keep separate caches.
 */
package com.quamevik.countdown.Services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.Classes.Common.AlarmReceiver;
import com.quamevik.countdown.Classes.Common.NotificationScheduler;
import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Work-queue version of the countdown refresh for the regular widget layout, run once per
 * "action.DOWNLOAD_DATA" request instead of on a timer.
 */
public class CountdownService extends JobIntentService {
    /**
     * Fixed job id for this service's work; JobIntentService requires the same id for every piece
     * of work enqueued to one service class.
     */
    public static final int JOB_ID = 1001;
    private RemoteViews remoteViews;
    private WidgetDao dbHelper;
    /**
     * Must match the "date time" text that loadEvents builds from columns 2 and 3.
     */
    private String dateFormat = "yy-MM-dd HH:mm:ss";
    public static Timer timer;
    AppWidgetManager appWidgetManager;

    List<Integer> widgetIds = new ArrayList<>();
    List<EventItem> eventList = new ArrayList<>();
    List<EventItem> savedEvents = new ArrayList<>();
    /**
     * Static, so the receiver from the latest "action.DOWNLOAD_DATA" request stays reachable from
     * other classes, and each request overwrites it.
     */
    public static ResultReceiver resultReceiver;


    /**
     * Returns decodeFile's result, which is null when the path cannot be decoded.
     */
    private Bitmap loadBitmap(String imageUri) {

        Bitmap bitmap = null;
        File file = new File(imageUri);
        if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Must run after loadEvents, which fills widgetIds and savedEvents. Each widget id is compared
     * with every saved event's getStartYear value (table column 4), so a widget with two matches
     * is updated twice and shows the later event, while one with none is left alone.
     */
    private void updateWidgets() {

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        for (int widgetId : widgetIds) {

            Log.e("@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@--------widgetId------> " + widgetId);

            for (int i = 0; i < savedEvents.size(); i++) {
                if (widgetId == savedEvents.get(i).getStartYear()) {
                    Log.e("@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@--------innner loop------> " + widgetId);
                    // Positions read by updateCountdownViews: 0 is the date to parse, 4 a font
                    // path, 5 a colour and 6 a millisecond offset as text, and 1, 2, 3 and 7 are
                    // passed on to the reminder.
                    String[] data = {
                            savedEvents.get(i).getDate(),
                            savedEvents.get(i).getTitle(),
                            savedEvents.get(i).getDescription(),
                            savedEvents.get(i).getLocation(),
                            savedEvents.get(i).getReminder(),
                            savedEvents.get(i).getColor(),
                            savedEvents.get(i).getCategory(),
                            savedEvents.get(i).getTime()
                    };

                    Log.e("@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@--------getW_name()------> " + savedEvents.get(i).getTitle());

                    remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
                    remoteViews.setTextViewText(R.id.name_widget, savedEvents.get(i).getTitle());
                    // The getRepeat value is the background image path and getTime the foreground
                    // image path, both given to loadBitmap.
                    remoteViews.setImageViewBitmap(R.id.image_back, loadBitmap(savedEvents.get(i).getRepeat()));
                    remoteViews.setImageViewBitmap(R.id.widget_dp, loadBitmap(savedEvents.get(i).getTime()));

                    updateCountdownViews(remoteViews, data);

                    Intent openAll = new Intent(getApplicationContext(), HomeActivity.class);
                    // Request code 0 with no flags gives every widget the same PendingIntent,
                    // which opens HomeActivity on tap.
                    PendingIntent openPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openAll, 0);
                    remoteViews.setOnClickPendingIntent(R.id.main_widget, openPendingIntent);

                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }
            }
        }
    }

    /**
     * An empty font path uses the bundled digital font, and an empty colour the default font
     * colour, as in CountWidgetService.
     */
    public Bitmap createTextBitmap(String text, String fontNameUri, String fontColor) {
        // A 100 by 100 bitmap with 75 px text centred at x 50 and its baseline at y 60, leaving
        // room for about two digits.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        Typeface t = TextUtils.isEmpty(fontNameUri) ?
                Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DS-DIGI.TTF") : Typeface.createFromFile(fontNameUri);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(t);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fontColor.equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(fontColor));
        paint.setTextSize(75);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 50, 60, paint);


        return bitmap;
    }

    /**
     * Builds unpadded "days:hours:minutes:seconds" from milliseconds, truncated to whole seconds;
     * 90061000 ms gives "1:1:1:1".
     */
    String formatDuration(long duration) {
        long days = duration / (1000L * 60 * 60 * 24);
        long hours = (duration - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60) % 24;
        long min = (duration - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60) % 60;
        long sec = (duration - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (1000L * 60 * min)) / 1000 % 60;

        return days + ":" + hours + ":" + min + ":" + sec;
    }

    /**
     * Runs on the work thread for each request. Reads rows by position into EventItems, with
     * column 4 through setStartYear as the widget match key. Writes them as JSON under "MyObject",
     * reads that back into a fresh savedEvents list and replaces widgetIds. apply updates the
     * in-memory preferences at once, so the read-back sees the JSON just written.
     */
    public void loadEvents() {

        dbHelper = new WidgetDao(getApplicationContext());
        dbHelper.open();
        Cursor cursor = dbHelper.queryTable("Event_list");
        eventList.clear();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // For example, "18-06-21" and "21:10:00" give "18-06-21 21:10:00", the form that
                // dateFormat parses.
                String widget_date_time = cursor.getString(2) + " " + cursor.getString(3);
                String[] times = cursor.getString(3).split(":");
                String widget_time;
                // Hour 0 becomes "12:MMAM", 12 becomes "12:MMPM" and 15 becomes "3:MMPM";
                // Integer.parseInt throws on a non-numeric hour.
                int hour = Integer.parseInt(times[0]);
                if (hour >= 12) {
                    widget_time = (hour == 12 ? 12 : hour - 12) + ":" + times[1] + "PM";
                } else {
                    widget_time = (hour == 0 ? "12" : times[0]) + ":" + times[1] + "AM";
                }
                Log.e("------------->", "-------------widget_date_time------------> " + widget_date_time);
                EventItem event = new EventItem();
                event.setEndYear(cursor.getInt(0));
                event.setTitle(cursor.getString(1));
                event.setDescription(cursor.getString(2));
                event.setLocation(widget_time);
                event.setDate(widget_date_time);
                event.setStartYear(cursor.getInt(4));
                event.setStartDay(cursor.getInt(5));
                event.setEndDay(cursor.getInt(6));
                event.setTime(cursor.getString(7));
                event.setRepeat(cursor.getString(8));
                event.setReminder(cursor.getString(9));
                event.setColor(cursor.getString(10));
                event.setCategory(cursor.getString(11));
                event.setNote(cursor.getString(12));
                event.setIcon(cursor.getString(13));

                // eventList is cleared above, so repeated requests on the same service instance
                // read the rows afresh.
                eventList.add(event);

                cursor.moveToNext();
            }
            cursor.close();
        }
        dbHelper.close();

        //saving event list
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("widget_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(eventList);
        prefsEditor.putString("MyObject", json);
        prefsEditor.apply();

        //getting saved events
        savedEvents.clear();
        SharedPreferences shared = getApplicationContext().getSharedPreferences("widget_prefrence", Context.MODE_PRIVATE);
        Gson cacheGson = new Gson();
        savedEvents = cacheGson.fromJson(shared.getString("MyObject", ""), new TypeToken<List<EventItem>>() {
        }.getType());


        //getting saved widget ids
        SharedPreferences idPrefs = getApplicationContext().getSharedPreferences("widget_shared", Context.MODE_PRIVATE);
        Gson idGson = new Gson();
        // A missing "WidgetIds" entry reads as an empty list, and updateWidgets draws nothing.
        widgetIds = idGson.fromJson(idPrefs.getString("WidgetIds", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
    }

    /**
     * Draws nothing once the event date has passed; a date or offset that fails to parse is
     * printed, and the view keeps only what updateWidgets set.
     */
    public void updateCountdownViews(RemoteViews view, String[] data) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date eventDate = sdf.parse(data[0]);
            Date currentDate = new Date();
            if (!currentDate.after(eventDate)) {

                long diff = eventDate.getTime() - currentDate.getTime();
                // The reminder is set when the time left and the stored offset format to the same
                // string; an offset of "600000" gives the key "0:0:10:0". It is set for the
                // current hour and the next minute. Each job draws once, so the match only happens
                // if a job runs in that very second.
                if (formatDuration(diff).equals(formatDuration(Long.parseLong(data[6])))) {
                    String[] notificationData = {data[1], data[2], data[3], data[7]};
                    Log.e("AAAAAAAA", "Notification nom time thai gayo----> " + data[6]);
                    NotificationScheduler.setReminder(getApplicationContext(), AlarmReceiver.class, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE) + 1, notificationData);
                }

                // 90061000 ms left gives 1 day, 1 hour, 1 minute and 1 second, each then drawn as
                // a two-digit image.
                long days = diff / (24 * 60 * 60 * 1000);
                diff -= days * (24 * 60 * 60 * 1000);
                long hours = diff / (60 * 60 * 1000) % 24;
                diff -= hours * (60 * 60 * 1000);
                long minutes = diff / (60 * 1000) % 60;
                diff -= minutes * (60 * 1000);
                long seconds = diff / 1000 % 60;

                // An empty colour uses the default font colour.
                int textColor = data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]);
                // The name and the three colon views take the same colour that createTextBitmap
                // uses for the digits.
                view.setTextColor(R.id.name_widget, textColor);
                view.setTextColor(R.id.colon_one_pr, textColor);
                view.setTextColor(R.id.colon_two_pr, textColor);
                view.setTextColor(R.id.colon_three_pr, textColor);

                view.setImageViewBitmap(R.id.widget_days, createTextBitmap(String.format("%02d", days), data[4], data[5]));
                view.setImageViewBitmap(R.id.widget_hrs, createTextBitmap(String.format("%02d", hours), data[4], data[5]));

                view.setImageViewBitmap(R.id.widget_mins, createTextBitmap(String.format("%02d", minutes), data[4], data[5]));
                view.setImageViewBitmap(R.id.widget_sec, createTextBitmap(String.format("%02d", seconds), data[4], data[5]));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        Log.e("----->", "are bhai aa to --------on create----------> ");
        super.onCreate();

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.e("------------------->", "-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-8-8-*-*-**-*-*-onHandleWork-------------> " + intent.getStringExtra("receiver"));
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action.DOWNLOAD_DATA":
                    resultReceiver = intent.getParcelableExtra("receiver");
                    loadEvents();
                    updateWidgets();
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        Log.e("----->", "are bhai aa to --------on start commaand----------> " + intent.getAction());
        return super.onStartCommand(intent, flags, startId);

    }
}
