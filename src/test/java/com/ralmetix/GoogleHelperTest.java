/*
 * Checks GoogleHelper's sign-in and bind flows by the message each sends to GameInstance, which
 * lastMessage reads back from the "Unity" log. Each test starts from a launched activity, a
 * signed-out client and an installed Play services package, and then calls login or bind. answer
 * replies to the sign-in screen that was started, and the test compares the JSON the game
 * received.
 */
package com.ralmetix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleHelperTest {
    UnityPlayerActivity activity;

    @Before
    public void launchWithPlayServices() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The stub's remembered account is static, so signing out stops an earlier test's sign-in
        // from making onStart find an account.
        GoogleHelper._googleSignInClient.signOut();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /** The last message that reached the game, or null. */
    static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // The last entry is the newest; tests compare only that one, so earlier messages don't
        // matter.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Answers the sign-in screen, checking that it was started with the given request code. */
    void answer(int requestCode, Intent data) {
        // Idling first lets the queued start of the sign-in screen happen, so there is a started
        // screen to fetch.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        // Always RESULT_OK: a failure is shown by data that has no EXTRA_ID, not by the result
        // code.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, data);
    }

    static Intent account(String id, String name) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_NAME, name);
    }

    @Test
    public void signInSendsTheAccountToOnSignIn() {
        GoogleHelper.login();
        answer(GoogleHelper.RC_SIGN_IN, account("42", "Ann Lee"));
        // A success carries isSuccess, the account id and name, and code 0.
        assertEquals("GameInstance OnSignIn {\"isSuccess\":true,\"id\":\"42\",\"name\":\"Ann Lee\",\"code\":0}", lastMessage());
    }

    @Test
    public void bindSendsTheAccountToOnBind() {
        GoogleHelper.bind();
        answer(GoogleHelper.RC_BIND, account("7", "Bo"));
        assertEquals("GameInstance OnBind {\"isSuccess\":true,\"id\":\"7\",\"name\":\"Bo\",\"code\":0}", lastMessage());
    }

    @Test
    public void failedSignInSendsTheStatusCode() {
        GoogleHelper.login();
        // Without an id the stub fails with status 7 from EXTRA_STATUS, which the game receives as
        // code 7.
        answer(GoogleHelper.RC_SIGN_IN, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 7));
        assertEquals("GameInstance OnSignIn {\"isSuccess\":false,\"code\":7}", lastMessage());
    }

    @Test
    public void missingPlayServicesFailsOnceTheDialogIsDismissed() {
        // With the package gone the check returns SERVICE_MISSING (1), which has an error dialog.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        GoogleHelper.bind();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is sent while the dialog is showing; the failure waits for it to close.
        assertNull(lastMessage());

        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals("GameInstance OnBind {\"isSuccess\":false,\"code\":0}", lastMessage());
    }

    @Test
    public void otherRequestCodesSendNothing() {
        // A request code GoogleHelper did not start must be ignored.
        shadowOf(activity).callOnActivityResult(GoogleHelper.RC_SIGN_IN + 1, Activity.RESULT_OK, account("42", "Ann Lee"));
        assertNull(lastMessage());
    }

    @Test
    public void cachedSignInIsFoundOnlyAfterOne() {
        GoogleHelper.onStart();
        assertFalse(GoogleHelper.hasLogined());

        GoogleHelper.login();
        answer(GoogleHelper.RC_SIGN_IN, account("42", "Ann Lee"));
        // Clearing the helper's own account means hasLogined can be true only if onStart restores
        // it from the stub's last signed-in account.
        GoogleHelper._account = null;
        GoogleHelper.onStart();
        assertTrue(GoogleHelper.hasLogined());
    }
}
