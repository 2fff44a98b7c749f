package com.quamevik.countdown.Classes.Common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quamevik.countdown.Activites.HomeActivity;
import com.quamevik.countdown.R;

/**
 * Posts an event's reminder when its alarm fires. The data is {name, date, time, picture path}, as
 * NotificationScheduler.setReminder received it; tapping the notification opens HomeActivity,
 * which clears the app's notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "REMINDER";
    static final int NOTIFICATION_ID = 102;

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] data = intent.getStringArrayExtra(NotificationScheduler.EXTRA_DATA);

        Intent open = new Intent(context, HomeActivity.class);
        open.putExtra("nnn", "from_notification");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(data[0])
                .setContentText(data[1] + " " + data[2])
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The picture is only shown when its file decodes; an event without one has "" here.
        if (!TextUtils.isEmpty(data[3])) {
            Bitmap picture = BitmapFactory.decodeFile(data[3]);
            if (picture != null) {
                builder.setLargeIcon(picture);
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "REMINDER_CHANNEL",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
