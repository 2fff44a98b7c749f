/*
 * Binds medium countdown widgets to events. sendUpdate pushes an empty widget_medium layout and
 * broadcasts SETWIDGET_MEDIUM back to this provider with the event id. onReceive saves all bound
 * medium ids as JSON, writes the widget id against the event through WidgetDao, starts
 * CountWidgetServiceMedium and calls onUpdate. onDisabled stops that service once the last medium
 * widget is removed.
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
import com.quamevik.countdown.Services.CountWidgetServiceMedium;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CountWidgetProviderMedium extends AppWidgetProvider {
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
        super.onReceive(context, intent);
        // Only SETWIDGET_MEDIUM is handled here; the standard widget broadcasts have already gone
        // through super.onReceive.
        if (intent.getAction().equals("SETWIDGET_MEDIUM")) {
            SharedPreferences.Editor settings = context.getSharedPreferences("widget_shared", Context.MODE_PRIVATE).edit();
            configured = true;
            // The event id travels under db_id_med, while the widget id uses the same wid_id key
            // as the other sizes.
            eventId = intent.getExtras().getInt("db_id_med");
            widgetId = intent.getExtras().getInt("wid_id");
            AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
            int [] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProviderMedium.class));
            // The ids go into widget_shared under WidgetIds_medium. The regular provider uses the
            // same file with the key WidgetIds, so the two lists are kept apart only by their
            // keys.
            for (int i = 0; i<ids.length; i++){
                widgetIdList.add(ids[i]);
            }
            settings.putString("WidgetIds_medium", new Gson().toJson(widgetIdList));
            settings.apply();

            Log.e("__________","BBBBBBBBBBBBBBBBBBBB "+eventId);
            Log.e("__________","CCCCCCCCCCCCCCCCCC "+widgetId);

            database=new WidgetDao(context);
            database.open();
            // The column argument is widgetMedium here, against widget and widgetSmall in the
            // sibling providers.
            database.updateWidgetColumn(eventId,widgetId,"widgetMedium");
            database.close();
            // Android 8.0 and later restrict background service starts from a receiver, hence the
            // foreground start there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetServiceMedium.class));

            }else {
                context.startService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetServiceMedium.class));
            }


            onUpdate(context,appWidgetManager,ids);

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        // widgetIds holds every bound medium instance, re-read from the manager instead of taken
        // from appWidgetIds.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProviderMedium.class));
        views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);
        for (int appWidgetId : appWidgetIds) {

        }


    }


    public static void sendUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);
        appWidgetManager.updateAppWidget(widgetId, views);
        SharedPreferences prefs = context.getSharedPreferences("widget_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = prefs.edit();

        Intent intent = new Intent(context, CountWidgetProviderMedium.class);
        intent.setAction("SETWIDGET_MEDIUM");
        // The event id is read from wid_id_med in widget_shared and defaults to 0 if that key was
        // never written; the broadcast then reaches onReceive above.
        intent.putExtra("db_id_med", prefs.getInt("wid_id_med", 0));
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
        // Runs when the last medium widget is removed, so the service stops only then.
        context.stopService(new Intent(context, CountWidgetServiceMedium.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
}
