/*
 * Keeps small home-screen widgets showing a live countdown from a foreground service.
 * onStartCommand reads every row of the "Event_list" table into EventItem objects, round-trips
 * them through JSON in the "widget_prefrence_small" preferences into savedEvents, and loads the
 * widget ids stored under "WidgetIds_small". A timer started in onCreate runs refreshTask once a
 * second. For each widget id, refreshTask finds the events whose getStartDay value equals that id
 * and rebuilds the widget_small layout, with updateCountdownViews drawing the day count as a
 * bitmap and possibly scheduling a reminder. refreshTask and onStartCommand share savedEvents
 * under the lock on refreshTask.
 */
package com.quamevik.countdown.Services;

import android.app.Notification;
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
import android.graphics.Canvas;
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
import com.quamevik.countdown.Classes.Common.NotificationScheduler;
import com.quamevik.countdown.Classes.Common.RestarterBroadcastReceiver;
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
import java.util.TimerTask;

public class CountWidgetServiceSmall extends Service {
    private RemoteViews remoteViews;
    private WidgetDao dbHelper;
    /**
     * Pattern that updateCountdownViews parses the event date with; it matches the "date time"
     * text that onStartCommand builds from columns 2 and 3.
     */
    private String dateFormat = "yy-MM-dd HH:mm:ss";
    private String timeFormat = "ATHH";
    private String targetDateTime = "2018-6-21 21:10:00";
    /**
     * Set at the top of onStartCommand; until then widgetIds is still its empty initial list, so
     * the timer's loop never reaches this field while it is unset.
     */
    AppWidgetManager appWidgetManager;
    private Timer timer;
    List<Integer> widgetIds = new ArrayList<>();
    List<EventItem> eventList = new ArrayList<>();
    /**
     * Replaced on each start command by a fresh list decoded from the JSON cache; refreshTask
     * reads it only while holding its own lock.
     */
    List<EventItem> savedEvents = new ArrayList<>();
    private int startId = 0;

    private Bitmap loadBitmap(String imageUri) {

        Bitmap bitmap = null;
        File file = new File(imageUri);
        if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Runs on the timer thread every second. Each widget id is compared with every saved event, so
     * an id matched twice is drawn twice per tick and the later event wins, while an id with no
     * match keeps its last view.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public synchronized void run() {

            for (int widgetId : widgetIds) {

                for (int i = 0; i < savedEvents.size(); i++) {
                    if (widgetId == savedEvents.get(i).getStartDay()) {

                        // Positions read by updateCountdownViews: 0 is the date to parse, 4 a font
                        // file path, 5 a colour string and 6 a millisecond offset as text, and 1,
                        // 2, 3 and 7 are the fields passed on to the reminder.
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

                        remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_small);
                        remoteViews.setTextViewText(R.id.sml_name, savedEvents.get(i).getTitle());
                        // An empty colour falls back to the default font colour; otherwise
                        // Color.parseColor reads it, as in "#FF0000".
                        remoteViews.setTextColor(R.id.sml_name, data[5].equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(data[5]));
                        // getTime holds the foreground image path and getRepeat the background
                        // one, which is only applied when it is non-empty.
                        remoteViews.setImageViewBitmap(R.id.sm_dp, loadBitmap(savedEvents.get(i).getTime()));
                        if (!TextUtils.isEmpty(savedEvents.get(i).getRepeat())) {
                            remoteViews.setImageViewBitmap(R.id.w_sm_bg, loadBitmap(savedEvents.get(i).getRepeat()));
                        }
                        updateCountdownViews(remoteViews, data);

                        Intent openAll = new Intent(getApplicationContext(), HomeActivity.class);
                        // Request code 0 and no flags give every widget the same PendingIntent,
                        // which opens HomeActivity on tap.
                        PendingIntent openPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openAll, 0);
                        remoteViews.setOnClickPendingIntent(R.id.widget_main_small, openPendingIntent);

                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }
        }
    };

    /**
     * onStartCommand calls this only on Android O and later to keep the service in the foreground;
     * the "Stop" action broadcasts "StopServiceSmall" to RestarterBroadcastReceiver.
     */
    private void startForegroundNotification() {
        Intent broadcastIntent = new Intent(getApplicationContext(), RestarterBroadcastReceiver.class);
        broadcastIntent.setAction("StopServiceSmall");
        PendingIntent actionIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, broadcastIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "DEFAULT")
                .setSmallIcon(R.drawable.ic_launcher) //just a drawable icon
                .setContentTitle("For Continue CountDown Timer")
                .setContentText("if you want to stop service press stop")
                .addAction(new NotificationCompat.Action(R.drawable.ic_close, "Stop", actionIntent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; the id "DEFAULT" matches the one given to the
            // builder above.
            NotificationChannel notificationChannel = new NotificationChannel("DEFAULT", "COUNT_CHANNEL",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("COUNT_SERVICE_NOTIFICATION");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        startForeground(101, notification);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        timer = new Timer("Refresh");
        // The first run comes one second after creation, then one every second until onDestroy
        // cancels the timer; nothing is drawn until onStartCommand loads widget ids.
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
        Log.e("------->", "======on start=====>");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        this.startId = startId;
        Log.e("------->", "======on start command=====>");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        dbHelper = new WidgetDao(getApplicationContext());
        dbHelper.open();
        // Rows are read by position, with columns 0 to 13 going into EventItem setters; column 5,
        // through setStartDay, becomes the key that refreshTask matches to widget ids.
        Cursor cursor = dbHelper.queryTable("Event_list");
        eventList.clear();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.e("------------->", "-------------WIdget_name------------>" + cursor.getString(1));
                // For example, "18-06-21" and "21:10:00" give "18-06-21 21:10:00", the form that
                // dateFormat parses.
                String widget_date_time = cursor.getString(2) + " " + cursor.getString(3);
                String[] times = cursor.getString(3).split(":");
                String widget_time;
                // Hour 13 becomes "1:MM PM", "12:30" shows as "12:30PM" and "00:30" as "12:30AM".
                int hour = Integer.parseInt(times[0]);
                if (hour >= 12) {
                    widget_time = (hour == 12 ? 12 : hour - 12) + ":" + times[1] + "PM";
                } else {
                    widget_time = (hour == 0 ? "12" : times[0]) + ":" + times[1] + "AM";
                }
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

                // eventList is cleared above, so a further start command reads the rows afresh.
                eventList.add(event);

                cursor.moveToNext();
            }
            cursor.close();
        }
        dbHelper.close();

        //saving event list
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("widget_prefrence_small", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();
        // Encoding to JSON and decoding again below gives savedEvents a new list instead of
        // sharing eventList; apply updates the in-memory preferences at once, so the read sees
        // this JSON.
        String json = gson.toJson(eventList);
        prefsEditor.putString("MyObject", json);
        prefsEditor.apply();

        // Replaced by the list deserialised below, under the lock that the timer task holds while
        // it reads the list.
        synchronized (refreshTask) {
            savedEvents.clear();
            SharedPreferences shared = getApplicationContext().getSharedPreferences("widget_prefrence_small", Context.MODE_PRIVATE);
            Gson cacheGson = new Gson();
            savedEvents = cacheGson.fromJson(shared.getString("MyObject", ""), new TypeToken<List<EventItem>>() {
            }.getType());
        }


        SharedPreferences idPrefs = getApplicationContext().getSharedPreferences("widget_shared_small", Context.MODE_PRIVATE);
        Gson idGson = new Gson();
        // The id list is stored under "WidgetIds_small" in a separate preference file; a missing
        // entry reads as an empty list.
        widgetIds = idGson.fromJson(idPrefs.getString("WidgetIds_small", "[]"), new TypeToken<List<Integer>>() {
        }.getType());

        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, which reloads the table and the ids.
        return Service.START_STICKY;
    }

    /**
     * Draws text centred at x 50 on a 100 by 70 bitmap at 80 px with its baseline at y 55, leaving
     * room for about two digits. An empty font path uses the bundled "fonts/DS-DIGI.TTF" asset.
     */
    public Bitmap createTextBitmap(String text, String fontNameUri, String fontColor) {
        Bitmap bitmap = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Typeface t;

        if (!TextUtils.isEmpty(fontNameUri)) {
            t = Typeface.createFromFile(fontNameUri);
        } else {
            t = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DS-DIGI.TTF");
        }

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(t);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fontColor.equals("") ? getResources().getColor(R.color.default_font_color) : Color.parseColor(fontColor));
        paint.setTextSize(80);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 50, 55, paint);

        return bitmap;
    }

    /**
     * Splits milliseconds into unpadded "days:hours:minutes:seconds", truncated to whole seconds:
     * 90061000 gives "1:1:1:1", and anything under one second gives "0:0:0:0".
     */
    String formatDuration(long duration) {
        long days = duration / (1000L * 60 * 60 * 24);
        long hours = (duration - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60) % 24;
        long min = (duration - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60) % 60;
        long sec = (duration - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (1000L * 60 * min)) / 1000 % 60;

        return days + ":" + hours + ":" + min + ":" + sec;
    }

    /**
     * Nothing is drawn once the event date has passed; a date or offset that fails to parse is
     * printed and ignored, leaving what refreshTask already set.
     */
    public void updateCountdownViews(RemoteViews view, String[] data) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date eventDate = sdf.parse(data[0]);
            Date currentDate = new Date();
            if (!currentDate.after(eventDate)) {

                long diff = eventDate.getTime() - currentDate.getTime();
                // A reminder is set when the time left and the stored offset agree to the second.
                // An offset of "3600000" gives "0:1:0:0", which matches on the tick where one hour
                // and under a second are left; the reminder is then set for the current hour and
                // the next minute.
                if (formatDuration(diff).equals(formatDuration(Long.parseLong(data[6])))) {
                    String[] notificationData = {data[1], data[2], data[3], data[7]};
                    NotificationScheduler.setReminder(getApplicationContext(), AlarmReceiver.class, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE) + 1, notificationData);
                }

                // 90061000 ms left splits into days 1, hours 1, minutes 1 and seconds 1; only the
                // day count is drawn in this layout.
                long days = diff / (24 * 60 * 60 * 1000);
                diff -= days * (24 * 60 * 60 * 1000);
                long hours = diff / (60 * 60 * 1000) % 24;
                diff -= hours * (60 * 60 * 1000);
                long minutes = diff / (60 * 1000) % 60;
                diff -= minutes * (60 * 1000);
                long seconds = diff / 1000 % 60;

                // "%02d" pads to two digits, so 5 days shows as "05".
                view.setImageViewBitmap(R.id.sml_days, createTextBitmap(String.format("%02d", days), data[4], data[5]));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
