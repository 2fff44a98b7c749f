/*
 * Supplies the rows of a widget list from events saved as JSON. onCreate starts a one-second timer
 * and loads the list from the widget_list preferences. getCount and getViewAt then render each
 * EventItem into a list_row with title, description, location, an optional image from a file path
 * and a day count. The list is read only in onCreate, since onDataSetChanged does not reload it.
 */
package com.quamevik.countdown.WidgetPoviders;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quamevik.countdown.Classes.Common.EventItem;
import com.quamevik.countdown.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private ArrayList<EventItem> events;
    private ArrayList<String> placeholderItems;
    private Context context = null;
    private int widgetId;
    /**
     * updateCountdown parses with this pattern; text in any other shape fails to parse and leaves
     * the day count untouched.
     */
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private String dateTimeText = "";



    public WidgetListFactory(Context context, Intent intent) {
        this.context = context;
        widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }


    private Timer refreshTimer;
    /**
     * A TimerTask can be scheduled only once, so a second onCreate on the same factory would throw
     * IllegalStateException.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
        }
    };


     /**
      * BitmapFactory.decodeFile returns null for a missing or undecodable file, in which case the
      * row image is set to null.
      */
     private Bitmap loadBitmap(String path){

        File imgFile = new  File(path);

        if(imgFile !=null){

            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }else {
            return null;
        }
    }





    private void loadEvents() {
        events=new ArrayList<>();

        SharedPreferences sharedPreferences=context.getSharedPreferences("widget_list",Context.MODE_PRIVATE);
        String json=sharedPreferences.getString("list","");
        // The TypeToken keeps the generic element type, so each entry becomes an EventItem; an
        // empty stored string makes Gson return null.
        ArrayList<EventItem> loaded = new Gson().fromJson(json, new TypeToken<List<EventItem>>() {
        }.getType());
        // Nothing stored yet: keep the empty list
        if (loaded != null) {
            events = loaded;
        }
        String[] placeholderArray = new String[]{
                "AAAA",
                "BBBB",
                "CCCCC",
                "DDDDD",
                "EEEEEEE",
                "FFFFFFF",
                "GGGGGGGGG",
                "HHHHHHHH",
                "IIIIIIIII",
                "JJJJJJJJJ",
                "KKKKKKKK"
        };
        placeholderItems = new ArrayList<String>(Arrays.asList(placeholderArray));

    }


    /**
     * Writes the whole days left into dayes only while the event is not yet past; past events and
     * parse failures leave the row unchanged.
     */
    public void updateCountdown(String eventDateTime, RemoteViews views, String colorString) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            Date eventDate = formatter.parse(eventDateTime);
            Date currentDate = new Date();

            if (!currentDate.after(eventDate)) {
                long diff = eventDate.getTime() - currentDate.getTime();
                // Integer division truncates, so an event 2 days 5 hours away gives 190800000 /
                // 86400000 = 2.
                long countDays = diff / (24 * 60 * 60 * 1000);
                // Pads to two digits, so 2 shows as "02" while 123 stays "123".
                String dayesWid = String.format("%02d", countDays);
                views.setTextViewText(R.id.dayes, dayesWid);
                views.setTextColor(R.id.dayes, Color.parseColor("#323232"));
                views.setTextColor(R.id.dayes_left, Color.parseColor("#323232"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        refreshTimer = new Timer("Refresh");
        // The first run comes one second after creation, then one runs every second until
        // onDestroy cancels the timer.
        refreshTimer.schedule(refreshTask, 1000, 1000);



        loadEvents();



    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        refreshTimer.cancel();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
            try {
                // The date text is the description and location joined by a space, so a yyyy-MM-dd
                // description and an HH:mm:ss location parse together. If this throws,
                // dateTimeText keeps the previous row's value.
                dateTimeText = events.get(position).getDescription()+" "+events.get(position).getLocation();
            }catch (Exception e){
                e.printStackTrace();
            }



        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.list_row);


        rv.setTextViewText(R.id.widgetname, events.get(position).getTitle());


        rv.setTextViewText(R.id.widgetname,events.get(position).getTitle());
        rv.setTextViewText(R.id.widget_date, events.get(position).getDescription());
        rv.setTextViewText(R.id.widget_time, events.get(position).getLocation());
        // The item's time field is used as an image file path; an empty value skips the image.
        if (!TextUtils.isEmpty(events.get(position).getTime())){
            rv.setImageViewBitmap(R.id.dp_item, loadBitmap(events.get(position).getTime()));

        }
        rv.setTextColor(R.id.widgetname, Color.parseColor("#323232"));
        rv.setTextColor(R.id.widget_date, Color.parseColor("#323232"));
        rv.setTextColor(R.id.widget_time, Color.parseColor("#323232"));
        updateCountdown(dateTimeText, rv, events.get(position).getColor());

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable when the list order changes.
        return false;
    }
}
