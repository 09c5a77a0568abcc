/*
 * Checks NotificationService's alarm-driven notifications. createNotification schedules an exact
 * wakeup alarm for each action that is allowed to fire while the device is idle, and records the
 * action in savedNotIds. Firing an alarm posts its notification and frees the action, and
 * cancelNotification and clearAllNotifications remove both alarms and records. intentOf reads the
 * broadcast an alarm would send, and fire sends it and runs the main looper.
 */
package com.ralmetix.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.ralmetix.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    UnityPlayerActivity activity;
    ShadowAlarmManager alarms;
    NotificationManager notifications;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
        // savedNotIds is static, so without clearing it actions from an earlier test would still
        // count as pending and be skipped.
        NotificationService.savedNotIds.clear();
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling lets the broadcast's receiver post the notification before the test looks for it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void schedulesAnExactAlarmWhileIdleAfterTheDelay() {
        // Robolectric's clock does not advance by itself, so the trigger is exactly now + 60 ×
        // 1000 = now + 60000 ms.
        long now = SystemClock.elapsedRealtime();
        NotificationService.createNotification("daily", 60, "Reward");

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Elapsed time since boot, waking the device when the alarm is due.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertTrue(alarm.allowWhileIdle);
    }

    @Test
    public void aSecondCallForAPendingActionIsSkipped() {
        NotificationService.createNotification("daily", 60, "First");
        // Skipped although the delay is shorter, so the first alarm keeps "First" as its content.
        NotificationService.createNotification("daily", 10, "Second");

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("First", intentOf(scheduled.get(0)).getStringExtra("content"));
    }

    @Test
    public void theFiredAlarmPostsTheNotification() {
        NotificationService.createNotification("daily", 60, "Reward");
        fire(alarms.peekNextScheduledAlarm());

        // The notification id is the action's hashCode, so each action has at most one shown
        // notification.
        Notification notification = shadowOf(notifications).getNotification("daily".hashCode());
        assertEquals("Reward", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.gcm_icon, notification.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing frees the action, so the next call schedules one alarm again in place of the
        // fired one.
        assertFalse(NotificationService.savedNotIds.contains("daily"));

        NotificationService.createNotification("daily", 60, "Again");
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aCancelledActionCanBeScheduledAgain() {
        NotificationService.createNotification("daily", 60, "Reward");
        NotificationService.createNotification("energy", 60, "Energy");
        NotificationService.cancelNotification("daily");
        // Only the cancelled action's alarm is removed; "energy" stays pending.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("energy", intentOf(alarms.peekNextScheduledAlarm()).getAction());
        assertFalse(NotificationService.savedNotIds.contains("daily"));

        NotificationService.createNotification("daily", 30, "Again");
        // The freed "daily" plus the pending "energy" gives 2 alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void clearAllCancelsEveryAlarmAndRemovesShownNotifications() {
        NotificationService.createNotification("daily", 10, "Reward");
        NotificationService.createNotification("energy", 60, "Energy");
        NotificationService.createNotification("event", 90, "Event");
        // Fires one alarm so that there is a shown notification for clear-all to remove.
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, shadowOf(notifications).size());

        NotificationService.clearAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(NotificationService.savedNotIds.isEmpty());
        assertEquals(0, shadowOf(notifications).size());

        NotificationService.createNotification("energy", 60, "Energy");
        // The records were cleared too, so a new "energy" call is not skipped.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void appInfoComesFromTheManifest() {
        // These values come from the test manifest.
        assertEquals("Ralmetix Plug-in", NotificationService.getApplicationName(activity));
        assertEquals("com.ralmetix.notification", NotificationService.getPackageName(activity));
        assertEquals("com.ralmetix.notification", NotificationService.getApplicationInfo(activity).packageName);
    }
}
