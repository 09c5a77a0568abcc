/*
 * Checks ObbHelper's two READ_EXTERNAL_STORAGE requests. The main request first explains itself in
 * a dialog and asks when that dialog closes; the patch request asks at once. Each answer reaches
 * the game as OnMainPermission, OnPatchPermission or OnPermissionDenied. answer checks the last
 * request the activity made and passes results straight to its onRequestPermissionsResult, so it
 * must follow a request.
 */
package com.ralmetix;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.ralmetix.GoogleHelperTest.lastMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObbHelperTest {
    UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Checks that READ_EXTERNAL_STORAGE was asked for with the given code, then answers it. */
    void answer(int requestCode, int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Passing no grant values gives an empty results array, as the system does when a request
        // is interrupted.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, grantResults);
    }

    /** Calls in from a thread without a looper, as Unity does. */
    AlertDialog requestMain() throws InterruptedException {
        // The Unity thread has no Looper, so building the dialog on it would throw; the dialog
        // appears only after idle runs what ObbHelper queued on the main thread.
        Thread unity = new Thread(ObbHelper::requestMainPermission);
        unity.start();
        // join waits until requestMainPermission has returned before the main looper is idled.
        unity.join();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainPermissionExplainsThenAsksOnOk() throws InterruptedException {
        AlertDialog dialog = requestMain();
        assertEquals(activity.getString(com.ralmetix.notification.R.string.permission_alert), shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        answer(ObbHelper.MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        assertEquals("GameInstance OnMainPermission {}", lastMessage());
    }

    @Test
    public void cancellingTheMainDialogAsksTooAndAnEmptyAnswerIsDenied() throws InterruptedException {
        // Cancelling the dialog, as the back key does, must lead to the request just as OK does.
        requestMain().cancel();
        shadowOf(getMainLooper()).idle();

        // No grant values at all are treated as a denial.
        answer(ObbHelper.MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE);
        assertEquals("GameInstance OnPermissionDenied {}", lastMessage());
    }

    @Test
    public void patchPermissionAsksWithoutADialog() {
        ObbHelper.requestPatchPermission();
        shadowOf(getMainLooper()).idle();
        // No dialog has been created in this test, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());

        answer(ObbHelper.PATCH_PERMISSIONS_READ_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        assertEquals("GameInstance OnPatchPermission {}", lastMessage());
    }

    @Test
    public void deniedPatchPermissionIsReportedAndOtherCodesSendNothing() {
        // Code 3 matches neither ObbHelper request, so nothing may be sent.
        activity.onRequestPermissionsResult(3, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertNull(lastMessage());

        ObbHelper.requestPatchPermission();
        answer(ObbHelper.PATCH_PERMISSIONS_READ_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals("GameInstance OnPermissionDenied {}", lastMessage());
    }
}
