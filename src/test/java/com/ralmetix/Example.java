/*
 * Runs the plug-in once through each of its features in a single Robolectric test and prints every
 * step to standard output, so the run reads as a transcript rather than a pass or fail. It
 * launches the activity, then tries Google sign-in first without and then with Play services, asks
 * for both storage permissions, and schedules, fires, cancels and clears notification alarms. The
 * helper methods answer the sign-in screen and the permission prompt as the user would and print
 * the pending alarms and shown notifications. They all use the activity field, so run must launch
 * the activity before calling any of them. After each call that queues work on the main thread,
 * the main looper is idled before its dialog or started screen is looked at.
 */
package com.ralmetix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ralmetix.notification.NotificationService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches the plug-in's activity as Android would; this class then plays the
 * game's scripts, the user and the device, once for each thing the plug-in does. Messages to
 * GameInstance show as "I/Unity" log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The launched activity, which answerSignIn, answerPermission and printNotifications use for
     * started screens, permission requests and the notification service.
     */
    UnityPlayerActivity activity;

    @Test
    public void run() {
        // Sends Robolectric's log, including the "I/Unity" lines, to standard output so they fall
        // between the printed steps.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the plug-in's
        // launch-time setup has run before the first call below.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("launch: UnityPlayer.currentActivity is the activity: " + (UnityPlayer.currentActivity == activity));

        System.out.println("sign-in without Play services; the user dismisses the error dialog");
        GoogleHelper.login();
        // Runs the work that login queued on the main thread, so the Play services error dialog is
        // showing before getLatestDialog fetches it.
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        // Runs what the dismissal triggers; GoogleHelperTest expects that step to report the
        // failure to the game.
        shadowOf(getMainLooper()).idle();

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The Play services availability check only looks for this package name, so an empty
        // PackageInfo is enough to make later sign-ins go ahead.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        GoogleHelper.onStart();
        // No sign-in has happened yet in this run, so this is expected to print false.
        System.out.println("cached sign-in before any: hasLogined " + GoogleHelper.hasLogined());
        System.out.println("sign-in; the user picks an account");
        GoogleHelper.login();
        // The sign-in stub builds the account from these two extras: id "1234", name "Ann Lee".
        answerSignIn(new Intent().putExtra(GoogleSignIn.EXTRA_ID, "1234").putExtra(GoogleSignIn.EXTRA_NAME, "Ann Lee"));
        System.out.println("bind; the user backs out");
        GoogleHelper.bind();
        // A null answer goes back as result code 0 with no data, which the sign-in stub turns into
        // a failure with status 12501.
        answerSignIn(null);
        // The cancelled bind does not clear the account remembered from the earlier sign-in, so
        // onStart can find it now.
        GoogleHelper.onStart();
        System.out.println("cached sign-in after one: hasLogined " + GoogleHelper.hasLogined());

        System.out.println("main storage permission; the user taps OK, then grants");
        ObbHelper.requestMainPermission();
        // Shows the explanation dialog that ObbHelper queued; its OK button then leads to the
        // actual permission request.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        System.out.println("patch storage permission; the user denies");
        ObbHelper.requestPatchPermission();
        // The patch request asks without a dialog, so it can be answered at once.
        answerPermission(PackageManager.PERMISSION_DENIED);

        System.out.println("schedule daily (60 s), energy (300 s), daily again (10 s)");
        NotificationService.createNotification("daily", 60, "Your daily reward is ready");
        NotificationService.createNotification("energy", 300, "Your energy is full");
        // "daily" is still pending, so this call is skipped even though its delay is shorter, and
        // only two alarms are listed.
        NotificationService.createNotification("daily", 10, "A second daily reward");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        printAlarms(alarms);
        System.out.println("the daily alarm fires");
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Firing sends the alarm's saved broadcast; idling lets its receiver post the notification
        // before it is printed.
        shadowOf(getMainLooper()).idle();
        printAlarms(alarms);
        printNotifications();
        System.out.println("cancel energy, then schedule it again (120 s)");
        // Cancelling also frees the "energy" action, which is why the 120 s call below schedules
        // it again instead of being skipped.
        NotificationService.cancelNotification("energy");
        printAlarms(alarms);
        NotificationService.createNotification("energy", 120, "Your energy is full again");
        printAlarms(alarms);
        System.out.println("clear all");
        // Expected to cancel every pending alarm and remove every shown notification, so both
        // lists print empty.
        NotificationService.clearAllNotifications();
        printAlarms(alarms);
        printNotifications();

        // NotificationServiceTest expects these to come from the manifest: "Ralmetix Plug-in" and
        // "com.ralmetix.notification".
        System.out.println("app info: name " + NotificationService.getApplicationName(activity)
                + ", package " + NotificationService.getPackageName(activity)
                + ", info " + NotificationService.getApplicationInfo(activity));
    }

    /**
     * Must follow a call that starts the sign-in screen for a result: it idles so that screen is
     * started, prints it, and replies as the screen would. A non-null answer goes back with -1
     * (RESULT_OK) and its extras, and null goes back with 0 (RESULT_CANCELED).
     */
    void answerSignIn(Intent answer) {
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  started " + screen.intent.getAction() + " with request code " + screen.requestCode);
        // receiveResult hands the reply to the activity's onActivityResult with the request code
        // the screen was started with.
        shadowOf(activity).receiveResult(screen.intent, answer == null ? 0 : -1, answer);
    }

    /**
     * Must follow a permission request; the single grant value answers that request's one
     * permission.
     */
    void answerPermission(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Prints the permissions and code taken from the last request the activity made.
        System.out.println("  asked for " + String.join(",", request.requestedPermissions) + " with code " + request.requestCode);
        // As the system prompt answers: through the activity's dispatch, which ends the request.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, -1, answer);
    }

    /**
     * Static because it uses only its argument; an alarm counts as exact when its window length is
     * 0.
     */
    static void printAlarms(ShadowAlarmManager alarms) {
        System.out.println("  alarms pending: " + alarms.getScheduledAlarms().size());
        // triggerAtTime is in milliseconds on the clock named by the alarm type.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            System.out.println("  alarm " + shadowOf(alarm.operation).getSavedIntent().getAction() + " at " + alarm.triggerAtTime
                    + " ms, type " + alarm.type + ", exact " + (alarm.getWindowLengthMs() == 0) + ", while idle " + alarm.allowWhileIdle);
    }

    /**
     * Lists what the notification service's shadow recorded as posted, with each notification's
     * title, text and channel.
     */
    void printNotifications() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        System.out.println("  notifications shown: " + shadowOf(manager).size());
        // The title and text are read back from the extras, where the notification builder stores
        // them.
        for (Notification n : shadowOf(manager).getAllNotifications())
            System.out.println("  notification '" + n.extras.getString(Notification.EXTRA_TITLE) + "': '"
                    + n.extras.getString(Notification.EXTRA_TEXT) + "', channel " + n.getChannelId());
    }
}
