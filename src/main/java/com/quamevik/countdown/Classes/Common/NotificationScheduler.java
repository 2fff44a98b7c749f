package com.quamevik.countdown.Classes.Common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the alarm of an event's reminder.
 */
public class NotificationScheduler {

    /** The extra that carries the event's name, date, time and picture path to the receiver. */
    public static final String EXTRA_DATA = "data";
    static final int REMINDER_REQUEST_CODE = 100;

    /**
     * Sets an alarm for hour:minute today that broadcasts data to the receiver class; the calendar
     * is lenient, so a minute of 60 rolls into the next hour.
     */
    public static void setReminder(Context context, Class<?> receiver, int hour, int minute, String[] data) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, receiver);
        intent.putExtra(EXTRA_DATA, data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REMINDER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
