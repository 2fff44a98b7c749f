/*
 * Renders countdown widgets from rows of the Event_list table. Each start reads every row through
 * WidgetDao into EventItem objects. It round-trips them through Gson JSON in the
 * "widget_prefrence" file to fill cachedEvents and loads the widget id list from "widget_shared".
 * It then either stops on the stop flag or starts the repeating refresh. Each tick posts
 * refreshWidgets to the handler, which pairs widget ids with events and builds a fresh RemoteViews
 * per pair. updateCountdown then draws the day, hour, minute and second digits as bitmaps and
 * schedules a reminder when the time left equals the event's offset.
 */
package com.quamevik.countdown.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.Classes.Common.AlarmReceiver;
import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.Classes.Common.NotificationScheduler;
import com.quamevik.countdown.Classes.Common.RestarterBroadcastReceiver;
import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that redraws the countdown widgets once a second from events cached in shared
 * preferences; the timer is static, and a second start cancels the earlier timer before it
 * replaces it.
 */
public class CountWidgetService extends Service {

    /**
     * Public and static, so any code can reach the current schedule. A cancelled Timer can't be
     * scheduled again, which is why startRefreshTimer always builds a new one instead of reusing
     * this one.
     */
    public static Timer timer;

    /**
     * Opened and closed inside each onStartCommand; it is not held open between starts.
     */
    private WidgetDao database;
    /**
     * updateCountdown parses data[0] with this pattern. That text is column 2, a space, then
     * column 3 of the event row, and text that doesn't fit throws ParseException, leaving that
     * widget without digits on that tick.
     */
    private String dateFormat = "yy-MM-dd HH:mm:ss";
    private String ampmFormat = "ATHH";
    private String defaultDate = "2018-6-21 21:10:00";

    int slots[] = new int[30];
    List<String> names = new ArrayList<>();
    List<String> dates = new ArrayList<>();
    List<Integer> widgetIds = new ArrayList<>();
    private RemoteViews remoteViews;
    AppWidgetManager appWidgetManager;
    /**
     * Created when the service object is constructed on the main thread, so posted refreshes run
     * on the same thread as onStartCommand and never overlap its replacing of cachedEvents or
     * widgetIds.
     */
    private Handler handler = new Handler();
    /**
     * Filled straight from the cursor on each start and used only to produce the JSON that becomes
     * cachedEvents.
     */
    List<EventItem> eventList = new ArrayList<>();
    /**
     * Replaced, not edited, by each onStartCommand; refreshWidgets reads only this list, never
     * eventList.
     */
    List<EventItem> cachedEvents = new ArrayList<>();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * new File never yields null, so decoding is always tried; BitmapFactory.decodeFile returns
     * null for a missing or undecodable file, and that null is returned unchanged.
     */
    private Bitmap loadImage(String item) {
        Bitmap dayImage = null;

        File imgFile = new File(item);
        if (imgFile != null) {
            dayImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }

        return dayImage;
    }

    /**
     * The Stop action broadcasts "StopServiceWidget" to RestarterBroadcastReceiver. On O and later
     * a notification must have an existing channel before it is posted, so the channel is created
     * first; creating one with an id that already exists does not add a second channel.
     */
    private void startForegroundNotification() {
        Intent stopIntent = new Intent(getApplicationContext(), RestarterBroadcastReceiver.class);
        stopIntent.setAction("StopServiceWidget");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DEFAULT")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("For Continue CountDown Timer")
                .setContentText("if you want to stop service press stop")
                .addAction(new NotificationCompat.Action(R.drawable.ic_close, "Stop", pendingIntent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("DEFAULT", "COUNT_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("COUNT_SERVICE_NOTIFICATION");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // startForeground needs a non-zero id; the medium service posts under the same id 101 and
        // channel "DEFAULT".
        startForeground(101, builder.build());
    }

    /**
     * Checks every widget id against every cached event, so each tick costs ids times events. If
     * two events carry the same id, the later one in the list wins, because each updateAppWidget
     * replaces the whole view.
     */
    private void refreshWidgets() {
        for (int widgetId : widgetIds) {
            for (int i = 0; i < cachedEvents.size(); i++) {
                // A widget is matched to an event by comparing its id with the event's start-year
                // field, which holds column 4 (widget_id) of the event row, where the provider
                // stores the widget's id; an id with no matching event is left unchanged.
                if (widgetId == cachedEvents.get(i).getStartYear()) {
                    // Positional array that updateCountdown indexes: 0 date text, 1 title, 2
                    // description, 3 the 12-hour time label, 4 reminder (used as the font path), 5
                    // color, 6 category (read as a millisecond offset), 7 time (the picture path,
                    // also sent with the reminder).
                    String[] data = {cachedEvents.get(i).getDate(), cachedEvents.get(i).getTitle(),
                            cachedEvents.get(i).getDescription(), cachedEvents.get(i).getLocation(), cachedEvents.get(i).getReminder(),
                            cachedEvents.get(i).getColor(), cachedEvents.get(i).getCategory(), cachedEvents.get(i).getTime()};
                    // A new RemoteViews for each update, so nothing set on an earlier tick carries
                    // over; views not set below keep the layout's defaults.
                    remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                            R.layout.widget_layout);
                    remoteViews.setTextViewText(R.id.name_widget, cachedEvents.get(i).getTitle());

                    // The repeat field holds the background image path; empty or null leaves the
                    // layout's background as it is.
                    if (!TextUtils.isEmpty(cachedEvents.get(i).getRepeat())) {
                        remoteViews.setImageViewBitmap(R.id.image_back, loadImage(cachedEvents.get(i).getRepeat()));
                    }

                    // An empty color falls back to the default_font_color resource; any other
                    // string goes to Color.parseColor, which throws IllegalArgumentException on an
                    // unknown format, ending this refreshWidgets call so later widgets wait for
                    // the next tick.
                    remoteViews.setTextColor(R.id.name_widget, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.colon_one_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.colon_two_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.colon_three_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.widget_days_label_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.widget_hrs_label_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.widget_mins_label_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                    remoteViews.setTextColor(R.id.widget_sec_label_pr, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));

                    // The event's time field is used as the file path of the widget picture.
                    remoteViews.setImageViewBitmap(R.id.widget_dp, loadImage(cachedEvents.get(i).getTime()));
                    Log.e("-----eeeeee---> ", "XXXXXXXXXX---> " + cachedEvents.get(i).getTime());
                    // Digits are drawn into this same RemoteViews before it is pushed; a failure
                    // inside updateCountdown is caught there, so the update below still goes out
                    // without digits.
                    updateCountdown(remoteViews, data);
                    // Request code 0 and flags 0 give every widget the same PendingIntent, which
                    // opens HomeActivity.
                    Intent openAll = new Intent(getApplicationContext(), HomeActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                            0, openAll, 0);
                    remoteViews.setOnClickPendingIntent(R.id.main_widget, pendingIntent);
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }

            }
        }

    }

    /**
     * Draws text centred at x 50, baseline y 55, size 80, in a 100×70 ARGB_4444 bitmap, so the
     * digits reach the widget as an image in any typeface. An empty font selects the bundled
     * DS-DIGI asset; otherwise font is read as a font file path.
     */
    public Bitmap createDigitBitmap(String text, String font, String color) {
        int width = 100;
        int height = 70;
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        android.graphics.Canvas myCanvas = new android.graphics.Canvas(myBitmap);
        android.graphics.Paint paintText = new android.graphics.Paint();
        Typeface typeface = TextUtils.isEmpty(font) ?
                Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DS-DIGI.TTF") : Typeface.createFromFile(font);

        paintText.setAntiAlias(true);
        paintText.setSubpixelText(true);

        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        // color must not be null, since equals is called on it.
        paintText.setColor(color.equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(color));
        paintText.setTextSize(80);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(typeface);

        myCanvas.drawText(text, width / 2, height - 15, paintText);

        return myBitmap;
    }

    /**
     * Splits millis into d:h:m:s with no zero padding and drops leftover milliseconds, so
     * 93,784,500 gives "1:2:3:4". Used to compare two durations at whole-second precision.
     */
    String formatDuration(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) %
                TimeUnit.DAYS.toHours(1);

        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) %
                TimeUnit.HOURS.toMinutes(1);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) %
                TimeUnit.MINUTES.toSeconds(1);

        return days + ":" + hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Each call makes a new TimerTask and Timer. The task only posts to the handler, so the Timer
     * thread never touches views or lists itself.
     */
    public void startRefreshTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // refresh the widgets on the handler's thread
                handler.post(new RefreshRunnable());

            }


            // Runs on the handler's thread; an exception from a refresh is logged and the
            // one-second timer keeps firing.
            class RefreshRunnable implements Runnable {

                @Override
                public void run() {
                    try {
                        refreshWidgets();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        // run immediately, then once every second
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);

    }


    /**
     * Returns early without drawing once the end date is in the past, leaving the layout's default
     * digit views. Any exception from parsing the date, the offset or a colour is caught and
     * printed, and the digits stay unset for that tick.
     */
    public void updateCountdown(RemoteViews remote, String[] data) {
        long remaining = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            String end = data[0];
            Date endDate = formatter.parse(end);
            Date startDate = new Date();

            if (startDate.after(endDate)) {
                return;
            }

            remaining = endDate.getTime() - startDate.getTime();
            String difference = formatDuration(remaining);

            String offset = data[6];

            // data[6] must parse as a long count of milliseconds. With "3600000" compare is
            // "0:1:0:0", which matches on a tick when 3,600,000 to 3,600,999 ms remain. A reminder
            // is then set for one minute past the current minute.
            String compare = formatDuration(Long.parseLong(offset));
            if (difference.equals(compare)) {
                String[] notificationData = {data[1], data[2], data[3], data[7]};
                // Reminder data is title, description, 12-hour time label and time field, in that
                // order.
                NotificationScheduler.setReminder(getApplicationContext(), AlarmReceiver.class, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE) + 1, notificationData);
            }

            // Example: 93,784,000 ms left gives 1 day, then 7,384,000 → 2 h, 184,000 → 3 min,
            // 4,000 → 4 s, drawn as "01", "02", "03", "04"; 100 days or more print three digits,
            // since %02d is only a minimum width.
            long days = remaining / (1000 * 60 * 60 * 24);
            remaining -= (days * (1000 * 60 * 60 * 24));

            long hours = remaining / (1000 * 60 * 60) % 24;
            remaining -= (hours * (1000 * 60 * 60));
            long minutes = remaining / (1000 * 60) % 60;
            remaining -= (minutes * (1000 * 60));
            long seconds = remaining / 1000 % 60;

            // data[4] is the font path and data[5] the colour for all four digit images.
            remote.setImageViewBitmap(R.id.widget_days, createDigitBitmap(String.format("%02d", days), data[4], data[5]));
            remote.setImageViewBitmap(R.id.widget_hrs, createDigitBitmap(String.format("%02d", hours), data[4], data[5]));
            remote.setImageViewBitmap(R.id.widget_mins, createDigitBitmap(String.format("%02d", minutes), data[4], data[5]));
            remote.setImageViewBitmap(R.id.widget_sec, createDigitBitmap(String.format("%02d", seconds), data[4], data[5]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the timer starts below, so refreshWidgets always finds it.
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Only on O and later does the service move to the foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }


        // The whole table is read on every start, so changed events show only after the service is
        // started again.
        database = new WidgetDao(getApplicationContext());
        database.open();

        Cursor cursor = database.queryTable("Event_list");
        eventList.clear();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and eventList stays empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Column 2 serves both as the description and as the date part of the end time;
                // with column 3 appended it is later parsed with dateFormat.
                String date = cursor.getString(2) + " " + cursor.getString(3);
                String time = cursor.getString(3);
                // Column 3 needs at least one colon: the text before it is the hour, and the text
                // after it up to any next colon is kept as the minutes.
                String[] timeArray = time.split(":");
                int intTime = Integer.parseInt(timeArray[0]);
                String view = "";
                // Hours 13 to 23 become 1 to 11 PM, 12 is "12:..PM" and 00 is "12:..AM".
                if (intTime >= 12) {
                    intTime = intTime == 12 ? 12 : intTime - 12;
                    view = intTime + ":" + timeArray[1] + "PM";
                } else {
                    // Hours below 10 keep their stored text, so "09:05:00" becomes "09:05AM" while
                    // "21:05:00" becomes "9:05PM".
                    view = (intTime == 0 ? "12" : timeArray[0]) + ":" + timeArray[1] + "AM";
                }

                EventItem event = new EventItem();
                // The row id is stored in the end-year field; the start-year field, column 4,
                // later matches widget ids.
                event.setEndYear(cursor.getInt(0));
                event.setTitle(cursor.getString(1));
                event.setDescription(cursor.getString(2));
                event.setLocation(view);
                event.setDate(date);
                event.setStartYear(cursor.getInt(4));
                event.setStartDay(cursor.getInt(5));
                // Column 6, the end-day field, is what the medium-size service matches its widget
                // ids against.
                event.setEndDay(cursor.getInt(6));
                event.setTime(cursor.getString(7));
                event.setRepeat(cursor.getString(8));
                event.setReminder(cursor.getString(9));
                event.setColor(cursor.getString(10));
                event.setCategory(cursor.getString(11));
                event.setNote(cursor.getString(12));
                event.setIcon(cursor.getString(13));
                eventList.add(event);

                cursor.moveToNext();
            }
            cursor.close();
        }


        database.close();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "widget_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(eventList);
        editor.putString("MyObject", json);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the read just below already sees this JSON.
        editor.apply();

        cachedEvents.clear();
        SharedPreferences cachePrefs = getApplicationContext().getSharedPreferences(
                "widget_prefrence", Context.MODE_PRIVATE);
        com.google.gson.Gson cacheGson = new com.google.gson.Gson();
        String cachedJson = cachePrefs.getString("MyObject", "");
        // Gson builds new EventItem objects, so cachedEvents shares no objects with eventList.
        cachedEvents = cacheGson.fromJson(cachedJson, new com.google.gson.reflect.TypeToken<List<EventItem>>() {
        }.getType());

        SharedPreferences idPrefs = getApplicationContext().getSharedPreferences(
                "widget_shared", Context.MODE_PRIVATE);
        com.google.gson.Gson idGson = new com.google.gson.Gson();
        // A missing "WidgetIds" reads as an empty list, so the refresh loop draws nothing.
        String idJson = idPrefs.getString("WidgetIds", "[]");
        // The id list is reread on each start, so a widget added later is drawn only after another
        // start.
        widgetIds = idGson.fromJson(idJson, new com.google.gson.reflect.TypeToken<List<Integer>>() {
        }.getType());

        SharedPreferences stopPrefs = getApplicationContext().getSharedPreferences(
                "stop_service", Context.MODE_PRIVATE);
        String stop = stopPrefs.getString("stop", "");
        // Any non-empty value under "stop" ends the service, and the timer of its earlier start,
        // before a new timer starts.
        if (!TextUtils.isEmpty(stop)) {
            Log.e("-------->", "WWWWWWWWWWWWWWWWWW--------> " + stop);
            if (timer != null) {
                timer.cancel();
            }
            // stopSelfResult stops only if startId is the most recent start request. On O and
            // later the foreground notification has already been posted above.
            stopSelfResult(startId);
            return START_STICKY;
        }

        startRefreshTimer();


        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("This is on", "--------------------TASK REMOVED--------> ");

    }

}
