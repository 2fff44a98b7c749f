/*
 * Builds each large widget as a collection list backed by LargeWidgetService. onUpdate builds and
 * pushes views for each id in the update, and that service supplies the rows; empty_view shows
 * when there are none.
 */
package com.quamevik.countdown.WidgetPoviders;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.quamevik.countdown.R;
import com.quamevik.countdown.Services.LargeWidgetService;

public class CountWidgetProviderLarge extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews rv = buildViews(context,appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews buildViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large);
        Intent intent = new Intent(context, LargeWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The intent's own URI is set as its data because Intent equality ignores extras; without
        // this, intents for different widget ids would match and share one list factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(widgetId, R.id.widget_list, intent);
        views.setEmptyView(R.id.widget_list, R.id.empty_view);
        return views;
    }



}
