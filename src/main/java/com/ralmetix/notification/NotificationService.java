package com.ralmetix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NotificationService extends BroadcastReceiver {

    /**
     * Action names with an alarm scheduled from this process; the copy-on-write set lets
     * clearAllNotifications iterate over a snapshot while onReceive removes entries.
     */
    static Set<String> savedNotIds = new CopyOnWriteArraySet<>();

    public static void createNotification(String action, int delay, String msg) {
        final Activity context = UnityPlayer.currentActivity;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            Intent notificationIntent = new Intent(context, NotificationService.class);
            // PendingIntent matching ignores extras, so the action and data URI make each name a
            // distinct alarm; the message travels only as an extra.
            notificationIntent.setData(Uri.parse("custom://" + action));
            notificationIntent.setAction(action);
            notificationIntent.putExtra("content", msg);

            // Skip if an alarm for this action is already pending.
            PendingIntent existedIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
            // Because extras are ignored when matching, a pending alarm for the same action keeps
            // its earlier message and time even if msg or delay differ.
            if(existedIntent != null)
                return;

            PendingIntent deliverIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
            // Delay is in seconds on the boot-time clock, which keeps counting through deep sleep;
            // a delay of 60 fires about 60000 ms after now.
            long futureInMillis = SystemClock.elapsedRealtime() + delay * 1000;

            savedNotIds.add(action);

            // From Android 6.0 the alarm may fire even in Doze, from 4.4 it is set as exact, and
            // older versions use the plain set call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
               alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, deliverIntent);
            else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, deliverIntent);
            else alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, deliverIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With byCancel false, clearAllNotifications can leave the set alone while iterating and then
     * clear it in one step afterwards.
     */
    static void cancelNotification(String action, boolean byCancel) {
        final Activity context = UnityPlayer.currentActivity;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, NotificationService.class);
        notificationIntent.setData(Uri.parse("custom://" + action));
        notificationIntent.setAction(action);
        // Flag 0 returns the pending alarm's PendingIntent when one matches; otherwise it creates
        // one, which is cancelled below straight away.
        PendingIntent deliverIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        if (byCancel)
            savedNotIds.remove(action);

        alarmManager.cancel(deliverIntent);
        // Cancelled too, so that createNotification no longer finds it and the action can be
        // scheduled again.
        deliverIntent.cancel();
    }

    public static void cancelNotification(String action) {
        NotificationService.cancelNotification(action, true);
    }

    public static void clearAllNotifications() {
        Iterator<String> it = savedNotIds.iterator();
        while(it.hasNext()) {
            NotificationService.cancelNotification(it.next(), false);
        }
        savedNotIds.clear();

        ((NotificationManager)(UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE))).cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "epicwar";

        // Channels exist from Android 8.0; registering the same ID on every delivery is allowed,
        // and the builder below posts to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            channel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        Class<?> activity = null;
        try {
            // Tapping the notification opens this activity of the app.
            activity = Class.forName("com.ralmetix.UnityPlayerActivity");
        }catch (ClassNotFoundException ex){

        }

        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(context, activity),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setSmallIcon(R.drawable.gcm_icon)
                .setContentText(intent.getStringExtra("content"))
                .setContentTitle("Epic War")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setGroup(CHANNEL_ID)
                .setGroupSummary(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = builder.build();
        String action = intent.getAction();

        savedNotIds.remove(action);
        // Its PendingIntent outlives the alarm, so it is cancelled too, or createNotification would
        // find it and skip the action from then on.
        PendingIntent.getBroadcast(context, 0, intent, 0).cancel();
        // The ID comes from the action name, so a second delivery for the same action replaces the
        // shown notification rather than adding another.
        notificationManager.notify(action.hashCode(), notification);
    }

    /**
     * Returns null when the package lookup fails, after printing the stack trace.
     */
    public static ApplicationInfo getApplicationInfo(Context context)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(getPackageName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ai;
    }

    /**
     * Reads the app's user-visible label through the package manager.
     */
    public static String getApplicationName(Context context)
    {
        ApplicationInfo ai = getApplicationInfo(context);

        final PackageManager pm = context.getPackageManager();
        String appName = pm.getApplicationLabel(ai).toString();

        return appName;
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }
}
