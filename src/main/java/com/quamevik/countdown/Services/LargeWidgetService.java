package com.quamevik.countdown.Services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.quamevik.countdown.WidgetPoviders.WidgetListFactory;

public class LargeWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory reads the widget id from the whole intent.
        return new WidgetListFactory(getApplicationContext(), intent);
    }
}
