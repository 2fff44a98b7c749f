package com.quamevik.countdown.Classes.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevik.countdown.Services.CountWidgetServiceMedium;
import com.quamevik.countdown.Services.CountWidgetServiceSmall;
import com.quamevik.countdown.WidgetPoviders.CountWidgetProvider;

/**
 * Receives the Stop action of the widget services' notifications and stops the matching service;
 * the regular one goes through CountWidgetProvider's STOP_SERVICE branch, which records the stop
 * for CountWidgetService.
 */
public class RestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("StopServiceWidget".equals(action)) {
            Intent stop = new Intent(context, CountWidgetProvider.class);
            stop.setAction("STOP_SERVICE");
            stop.putExtra("Stop_wid", action);
            context.sendBroadcast(stop);
        } else if ("StopServiceMedium".equals(action)) {
            context.stopService(new Intent(context, CountWidgetServiceMedium.class));
        } else if ("StopServiceSmall".equals(action)) {
            context.stopService(new Intent(context, CountWidgetServiceSmall.class));
        }
    }
}
