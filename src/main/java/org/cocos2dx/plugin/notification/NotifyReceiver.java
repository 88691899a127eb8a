/*
 * Every action runs the same pass; only the stop action first cancels what is already shown. Each
 * pass opens its own NotifyAdapter, reads all rows earliest first, and closes the adapter before
 * touching the alarm. Tapping a posted notification relaunches the app with EXTRA_DATA, which
 * AppActivity.onCreate records as a notification launch.
 */
package org.cocos2dx.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Posts the stored notifications that are due and deletes them, then keeps one alarm set for the
 * earliest one left. It hears "change_notification", "stop_notification" (which also clears the
 * shown notifications) and its own alarm.
 */
public class NotifyReceiver extends BroadcastReceiver {
    /** Extra of the launch intent that a tapped notification sends: its extra data. */
    public static final String EXTRA_DATA = "notification_extra_data";
    private static final String ACTION_STOP = "stop_notification";
    private static final String ACTION_ALARM = "alarm_notification";
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_STOP.equals(intent.getAction())) {
            manager.cancelAll();
        }
        NotifyAdapter adapter = new NotifyAdapter(context).open();
        long next = 0;
        // Rows arrive sorted, so the first future row is the earliest. For example, at now=1000
        // with times 900, 1200 and 1500, the 900 row is posted and deleted, and next becomes 1200.
        for (NotifyItem item : adapter.getAllNotification()) {
            long time = item.getLong("_time");
            if (time <= System.currentTimeMillis()) {
                show(context, manager, item);
                adapter.deleteNotification(item.getLong("_id"));
            } else if (next == 0) {
                next = time;
            }
        }
        adapter.close();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotifyReceiver.class).setAction(ACTION_ALARM);
        // Request code 0 and the same action give an equal PendingIntent on every pass, so set
        // replaces the previous alarm instead of adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (next > 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarm);
        } else {
            // With no future row left, the alarm is cancelled, so no empty wake-up follows.
            alarmManager.cancel(alarm);
        }
    }

    private static void show(Context context, NotificationManager manager, NotifyItem item) {
        // The row id serves as both the notification id and the tap PendingIntent's request code,
        // so each notification keeps its own extra data instead of overwriting another's.
        int id = item.getInt("_id");
        String extraData = item.getString("_extraData");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra(EXTRA_DATA, extraData != null ? extraData : "");
        PendingIntent content = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android O a channel is required before posting, and creating the same channel id
        // again on each post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(item.getInt("_smallIcon"))
                .setContentTitle(item.getString("_title"))
                .setContentText(item.getString("_text"))
                .setContentInfo(item.getString("_info"))
                .setSubText(item.getString("_subText"))
                .setContentIntent(content)
                .setAutoCancel(true);
        // The sound names a raw resource of the app.
        String sound = item.getString("_sound");
        if (sound != null) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
        }
        if (item.getBoolean("_useVibration")) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        manager.notify(id, builder.build());
    }
}
