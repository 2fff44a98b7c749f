/*
 * Binds small countdown widgets to events. sendUpdate pushes an empty widget_small layout and
 * broadcasts SETWIDGET_SMALL back to this provider with an event id taken from
 * widget_shared_small. onReceive stores all bound small ids in that same file, writes the widget
 * id against the event through WidgetDao, starts CountWidgetServiceSmall and calls onUpdate.
 * Unlike the other sizes, this provider keeps its state in its own preferences file.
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
import com.quamevik.countdown.Services.CountWidgetServiceSmall;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CountWidgetProviderSmall extends AppWidgetProvider {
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
        // Only SETWIDGET_SMALL is handled here; the standard widget broadcasts have already gone
        // through super.onReceive.
        if (intent.getAction().equals("SETWIDGET_SMALL")) {
            SharedPreferences.Editor settings = context.getSharedPreferences("widget_shared_small", Context.MODE_PRIVATE).edit();
            configured = true;
            // The event id travels under db_id_sml, while the widget id uses the same wid_id key
            // as the other sizes.
            eventId = intent.getExtras().getInt("db_id_sml");
            widgetId = intent.getExtras().getInt("wid_id");
            AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
           int [] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProviderSmall.class));
           // Every bound small id is appended and saved as JSON under WidgetIds_small, so ids 4
           // and 9 on a fresh list give "[4,9]".
           for (int i = 0; i<ids.length; i++){
               widgetIdList.add(ids[i]);
           }

            settings.putString("WidgetIds_small",new Gson().toJson(widgetIdList));
            settings.apply();

            database=new WidgetDao(context);
            database.open();
            // The column argument is widgetSmall here, against widget and widgetMedium in the
            // sibling providers.
            database.updateWidgetColumn(eventId,widgetId,"widgetSmall");
            database.close();
            // Android 8.0 and later restrict background service starts from a receiver, hence the
            // foreground start there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetServiceSmall.class));

            }else {
                context.startService(new Intent(Intent.ACTION_SYNC, null, context, CountWidgetServiceSmall.class));
            }

            onUpdate(context,appWidgetManager,ids);

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        // widgetIds is re-read from the manager, so it covers every bound small instance and not
        // only the ids in this update.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountWidgetProviderSmall.class));
        views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        for (int appWidgetId : appWidgetIds) {

        }
    }


    public static void sendUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        appWidgetManager.updateAppWidget(widgetId, views);
        Log.e("-----","-----adepter to provider ma aivu-------");
        SharedPreferences prefs = context.getSharedPreferences("widget_shared_small", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = prefs.edit();

        Intent intent = new Intent(context, CountWidgetProviderSmall.class);
        intent.setAction("SETWIDGET_SMALL");
        // The event id comes from wid_id_sml in widget_shared_small and defaults to 0 if that key
        // was never written.
        intent.putExtra("db_id_sml", prefs.getInt("wid_id_sml", 0));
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
        // Runs when the last small widget is removed, so the service stops only then.
        context.stopService(new Intent(context, CountWidgetServiceSmall.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
}
