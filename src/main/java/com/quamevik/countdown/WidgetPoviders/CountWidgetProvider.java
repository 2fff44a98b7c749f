/*
 * Binds regular-size countdown widgets to events and triggers their redraw. sendUpdate pushes an
 * empty widget_layout to one widget and broadcasts SETWIDGET back to this provider. onReceive then
 * saves all bound ids to widget_shared, writes the widget id against the event through WidgetDao,
 * clears the stop marker, starts CountWidgetService and calls onUpdate. onUpdate queues one
 * CountdownService job for each call. A STOP_SERVICE broadcast stores a marker in stop_service and
 * restarts the same service.
 */
package com.quamevik.countdown.WidgetPoviders;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.quamevik.countdown.Classes.data.WidgetDao;
import com.quamevik.countdown.R;
import com.quamevik.countdown.Services.CountWidgetService;
import com.quamevik.countdown.Services.CountdownService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CountWidgetProvider extends AppWidgetProvider {
    RemoteViews views;
    Context context;
    private boolean configured = false;
    private String eventName = "";
    private String eventDateTime = "";
    private int eventId = 0;
    private int widgetId = 0;
    int[] widgetIds;
    List<Integer> widgetIdList = new ArrayList<>();
    private WidgetDao database;



    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts (update, deleted, enabled,
        // disabled) to the matching callbacks before the custom actions below are checked.
        super.onReceive(context, intent);

        String action = intent.getAction();




        // LAUNCH needs nothing beyond the superclass handling, so it returns early.
        if (action.equals("LAUNCH")) {
            return;
        }
        if (action.equals("SETWIDGET")) {
            SharedPreferences.Editor settings = context.getSharedPreferences("widget_shared", Context.MODE_PRIVATE).edit();
            configured = true;
            // db_id is the event row id and wid_id the widget being bound; sendUpdate sends no
            // name or date_time, so those two fields become null on that path.
            eventId = intent.getExtras().getInt("db_id");
            widgetId = intent.getExtras().getInt("wid_id");
            eventName = intent.getExtras().getString("name");
            eventDateTime = intent.getExtras().getString("date_time");
            AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
            int [] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProvider.class));
           // Every id currently bound to this provider is appended, so ids 12 and 15 on a fresh
           // list are stored as "[12,15]" under WidgetIds.
           for (int i = 0; i<ids.length; i++){
               widgetIdList.add(ids[i]);
           }

            settings.putString("WidgetIds", new Gson().toJson(widgetIdList));
            settings.apply();
            database=new WidgetDao(context);
            database.open();
            // The column argument here is "widget", while the medium and small providers pass
            // "widgetMedium" and "widgetSmall".
            database.updateWidgetColumn(eventId,widgetId,"widget");
            database.close();
            // Clearing stop_service drops any marker left by an earlier STOP_SERVICE broadcast
            // before the service starts again.
            SharedPreferences.Editor editor = context.getSharedPreferences("stop_service", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
            // Android 8.0 and later restrict background service starts from a receiver, so the
            // foreground variant is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetService.class));
            }else {
                context.startService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetService.class));
            }

            onUpdate(context,appWidgetManager,ids);

        }

        else if (action.equals("STOP_SERVICE")){
            Log.e("--------->","QQQQQQQQQQQQQQ----"+"-------> ");
           AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
            int [] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProvider.class));

            SharedPreferences.Editor editor = context.getSharedPreferences("stop_service", Context.MODE_PRIVATE).edit();
            // Stop_wid is saved as the stop marker; a missing extra puts null, which removes the
            // key.
            editor.putString("stop",intent.getStringExtra("Stop_wid"));
            editor.apply();
            // Unlike SETWIDGET, this path uses startService on every Android version.
            context.startService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetService.class));

            onUpdate(context,appWidgetManager,ids);

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        // widgetIds is re-read from the manager, so it holds every bound instance of this provider
        // and not only the ids passed to this update.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProvider.class));
        views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Log.e("--------------->","-----------onUpdate----"+"-------> ");
        // Each update from the host redraws the regular widgets once through CountdownService.
        CountdownService.enqueueWork(context, CountdownService.class, CountdownService.JOB_ID,
                new Intent("action.DOWNLOAD_DATA"));

        for (int appWidgetId : appWidgetIds) {

        }

    }


    /**
     * Pushes the bare layout first, then the SETWIDGET broadcast carries the event id to
     * onReceive, which finishes the binding.
     */
    public static void sendUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        appWidgetManager.updateAppWidget(widgetId, views);
        SharedPreferences prefs = context.getSharedPreferences("widget_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = prefs.edit();
        Intent intent = new Intent(context, CountWidgetProvider.class);
        intent.setAction("SETWIDGET");
        Log.e("--------------->","-----------AAAAAAAAA----"+"-------> "+prefs.getInt("wid_id",0));
        // The event id comes from the wid_id key in widget_shared and defaults to 0 if that key
        // was never written.
        intent.putExtra("db_id", prefs.getInt("wid_id",0));
        intent.putExtra("wid_id", widgetId);
        context.sendBroadcast(intent);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);


    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance of this provider is removed, so the service stops only after
        // no regular widget remains.
        context.stopService(new Intent(context, CountWidgetService.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.e("--------------->","-----------onEnabled----"+"-------> ");
    }
}
