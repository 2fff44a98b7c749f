/*
 * Keeps the medium countdown widgets up to date from the same Event_list rows. onCreate starts a
 * named Timer whose refreshTask checks each widget id against the cached events' end-day field,
 * column 6. For each match it pushes a widget_medium RemoteViews with title, colours, images and a
 * day count drawn by updateCountdown. Every onStartCommand reloads all rows through WidgetDao and
 * round-trips them through Gson JSON in "widget_prefrence_medim" to refill cachedEvents under the
 * task's lock. It then rereads the ids stored under "WidgetIds_medium". The timer belongs to the
 * service instance.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * Unlike CountWidgetService, it reads no stop flag and its timer is per instance rather than
 * static.
 */
public class CountWidgetServiceMedium extends Service {

    private WidgetDao database;
    /**
     * updateCountdown parses data[0], column 2 plus a space plus column 3, with this pattern.
     */
    private String dateFormat = "yy-MM-dd HH:mm:ss";
    private String ampmFormat = "ATHH";
    private String defaultDate = "2018-6-21 21:10:00";

    private RemoteViews remoteViews;
    /**
     * Starts empty, so ticks before the first onStartCommand draw nothing; each start replaces it
     * with a fresh list.
     */
    List<Integer> widgetIds = new ArrayList<>();
    /**
     * Set at the top of onStartCommand, before widgetIds can hold any id, so the task never
     * reaches it while it is null.
     */
    AppWidgetManager appWidgetManager;
    List<EventItem> eventList = new ArrayList<>();
    List<EventItem> cachedEvents = new ArrayList<>();
    /**
     * One per instance: created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    private int startId = 0;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * new File never returns null, so decoding is always tried; decodeFile gives null for a
     * missing or undecodable file.
     */
    private Bitmap loadImage(String item) {
        File imgFile = new File(item);
        if (imgFile != null) {
            return   BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Same notification id 101 and channel "DEFAULT" as the small service, but the Stop action
     * broadcasts "StopServiceMedium".
     */
    private  void startForegroundNotification(){
        Intent stopIntent = new Intent(getApplicationContext(), RestarterBroadcastReceiver.class);
        stopIntent.setAction("StopServiceMedium");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DEFAULT")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("For Continue CountDown Timer")
                .setContentText("if you want to stop service press stop")
                .addAction(new NotificationCompat.Action(R.drawable.ic_close,"Stop",pendingIntent));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("DEFAULT","COUNT_CHANNEL",NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("COUNT_SERVICE_NOTIFICATION");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        startForeground(101,builder.build());
    }

    /**
     * Same rendering as in CountWidgetService: text centred at (50, 55) in a 100×70 ARGB_4444
     * bitmap at size 80, with the DS-DIGI asset when font is empty and the given font file
     * otherwise.
     */
    public  Bitmap createDigitBitmap(String text, String font, String color) {
        int width = 100;
        int height = 70;
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        android.graphics.Canvas myCanvas = new android.graphics.Canvas(myBitmap);
        android.graphics.Paint paintText = new android.graphics.Paint();
        Typeface typeface = TextUtils.isEmpty(font) ?
                Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DS-DIGI.TTF") : Typeface.createFromFile(font);

        paintText.setAntiAlias(true);
        paintText.setSubpixelText(true);
        paintText.setTypeface(typeface);
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        // An empty colour uses default_font_color; any other string must be in a form
        // Color.parseColor accepts.
        paintText.setColor(color.equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(color));
        paintText.setTextSize(80);
        paintText.setTextAlign(Paint.Align.CENTER);

        myCanvas.drawText(text, width / 2, height - 15, paintText);

        return myBitmap;
    }

    /**
     * Gives "d:h:m:s" without padding and drops milliseconds, so 90,061,999 gives "1:1:1:1" and
     * two durations in the same whole second compare equal.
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
     * Runs on the Timer thread, not the main thread, and holds its own lock while it reads
     * cachedEvents, which onStartCommand replaces under the same lock; there is no catch here, so
     * an exception ends the timer.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public synchronized void run() {
            // Each id is checked against every event; when several events match, the last one in
            // the list is what the widget shows, since each updateAppWidget replaces the whole
            // view.
            for (int widgetId : widgetIds) {
                for (int i = 0; i < cachedEvents.size(); i++) {
                    // Medium widgets match on end-day (column 6), where the small service matches
                    // on start-year (column 4).
                    if (widgetId == cachedEvents.get(i).getEndDay()) {
                        // Indexes updateCountdown relies on: 0 end date text, 1 title, 2
                        // description, 3 12-hour label, 4 font path, 5 colour, 6 reminder offset
                        // in ms, 7 picture path.
                        String[] data = {cachedEvents.get(i).getDate(), cachedEvents.get(i).getTitle(),
                                cachedEvents.get(i).getDescription(), cachedEvents.get(i).getLocation(), cachedEvents.get(i).getReminder(),
                                cachedEvents.get(i).getColor(), cachedEvents.get(i).getCategory(), cachedEvents.get(i).getTime()};
                        remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                                R.layout.widget_medium);
                        remoteViews.setTextViewText(R.id.title_widget, cachedEvents.get(i).getTitle());
                        // The colour is set only on the title and the days label here; the day
                        // digits get it through createDigitBitmap.
                        remoteViews.setTextColor(R.id.title_widget, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                        remoteViews.setTextColor(R.id.days_label_med, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                        // The time field is the picture path; repeat, if non-empty, is the
                        // background path.
                        remoteViews.setImageViewBitmap(R.id.widget_img, loadImage(cachedEvents.get(i).getTime()));
                        if (!TextUtils.isEmpty(cachedEvents.get(i).getRepeat())) {
                            remoteViews.setImageViewBitmap(R.id.med_widget_bg, loadImage(cachedEvents.get(i).getRepeat()));
                        }

                        // updateCountdown catches its own exceptions, so a bad date or offset
                        // still lets this update go out without the day digits.
                        updateCountdown(remoteViews, data);

                        Intent openAll = new Intent(getApplicationContext(), HomeActivity.class);
                        // Request code 0 and flags 0 make all medium widgets share one
                        // PendingIntent that opens HomeActivity.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                0, openAll, 0);
                        remoteViews.setOnClickPendingIntent(R.id.widget_medium_main, pendingIntent);
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }

            }

        }
    };


    /**
     * Returns without drawing once the end time has passed. Otherwise it sets a reminder for the
     * next minute when the time left, in whole seconds, equals the offset in data[6], then draws
     * the day count.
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

            // Example: data[6] "86400000" gives "1:0:0:0", which matches while 86,400,000 to
            // 86,400,999 ms remain.
            String compare = formatDuration(Long.parseLong(offset));
            if (difference.equals(compare)) {
                String[] notificationData = {data[1], data[2], data[3], data[7]};
                NotificationScheduler.setReminder(getApplicationContext(), AlarmReceiver.class, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE) + 1, notificationData);
            }

            // Example: 266,400,000 ms left is 3 days with 7,200,000 ms over, so the widget shows
            // "03"; 100 days or more show three digits.
            long days = remaining / (1000 * 60 * 60 * 24);
            remaining -= (days * (1000 * 60 * 60 * 24));

            long hours = remaining / (1000 * 60 * 60) % 24;
            remaining -= (hours * (1000 * 60 * 60));
            long minutes = remaining / (1000 * 60) % 60;
            remaining -= (minutes * (1000 * 60));
            long seconds = remaining / 1000 % 60;


            // Only the day count is set on a view, with font from data[4] and colour from data[5].
            remote.setImageViewBitmap(R.id.widget_d, createDigitBitmap(String.format("%02d", days), data[4], data[5]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate runs once per instance, so repeated starts reuse one schedule and only refresh the
     * data it reads.
     */
    @Override
    public void onCreate() {

        // refresh the widgets every second, starting after one second
        timer = new Timer("Refresh");
        timer.schedule(refreshTask, 1000, 1000);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A stopped service draws no more: its timer ends with it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("------->","======on start=====>");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        this.startId = startId;
        Log.e("------->","======on start command=====>");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }


        database = new WidgetDao(getApplicationContext());
        database.open();

        Cursor cursor = database.queryTable("Event_list");
        eventList.clear();
        if (cursor != null) {
            cursor.moveToFirst();

            // An empty cursor is after-last as soon as moveToFirst is called, leaving eventList
            // empty.
            while (!cursor.isAfterLast()) {
                String date = cursor.getString(2) + " " + cursor.getString(3);
                String time = cursor.getString(3);
                String[] timeArray = time.split(":");
                int intTime = Integer.parseInt(timeArray[0]);
                String view = "";
                // Hours 12 to 23 are PM and 00 to 11 AM, with 12 for both 12 and 00.
                if (intTime >= 12) {
                    intTime = intTime == 12 ? 12 : intTime - 12;
                    view = intTime + ":" + timeArray[1] + "PM";
                } else {
                    // Hours below 10 keep their stored text: "09:05:00" becomes "09:05AM", while
                    // "21:05:00" becomes "9:05PM".
                    view = (intTime == 0 ? "12" : timeArray[0]) + ":" + timeArray[1] + "AM";
                }

                EventItem event = new EventItem();
                event.setEndYear(cursor.getInt(0));
                event.setTitle(cursor.getString(1));
                event.setDescription(cursor.getString(2));
                event.setLocation(view);
                event.setDate(date);
                // Start-year (column 4) is what the small service matches; this service matches
                // end-day (column 6), set two lines below.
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
                eventList.add(event);

                cursor.moveToNext();
            }
            cursor.close();
        }


        database.close();

        SharedPreferences cachePrefs = getApplicationContext().getSharedPreferences(
                "widget_prefrence_medim", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cachePrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(eventList);
        editor.putString("MyObject", json);
        // apply() updates the in-memory preferences at once, so the read inside the lock below
        // sees this JSON.
        editor.apply();

        // The timer task holds the same lock while it reads the list.
        synchronized (refreshTask) {
            cachedEvents.clear();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "widget_prefrence_medim", Context.MODE_PRIVATE);
            Gson cacheGson = new Gson();
            String cachedJson = prefs.getString("MyObject", "");
            // Gson builds fresh EventItem objects, and the field is pointed at a new list rather
            // than edited in place.
            cachedEvents = cacheGson.fromJson(cachedJson, new TypeToken<List<EventItem>>() {
            }.getType());
        }

        SharedPreferences idPrefs = getApplicationContext().getSharedPreferences(
                "widget_shared", Context.MODE_PRIVATE);
        Gson idGson = new Gson();
        // A missing "WidgetIds_medium" key reads as an empty list, so the timer task draws nothing.
        String idJson = idPrefs.getString("WidgetIds_medium", "[]");
        // Replaced as a whole on each start.
        widgetIds = idGson.fromJson(idJson, new TypeToken<List<Integer>>() {
        }.getType());
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and starts a new timer.
        return START_STICKY;
    }
}
