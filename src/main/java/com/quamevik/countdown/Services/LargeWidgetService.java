package com.quamevik.countdown.Services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.quamevik.countdown.WidgetPoviders.WidgetListFactory;

public class LargeWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id is read but not used; the factory gets the whole intent instead.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return new WidgetListFactory(getApplicationContext(), intent);
    }
}
