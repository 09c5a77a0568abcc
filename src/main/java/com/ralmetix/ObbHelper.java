/*
 * Requests READ_EXTERNAL_STORAGE for Unity and reports the answer to the GameInstance object. init
 * must store the activity first. requestMainPermission shows an explanatory dialog before the
 * system prompt, while requestPatchPermission goes straight to the prompt. Each uses its own
 * request code. The host activity forwards the system's answer to onRequestPermissionsResult,
 * which turns the code and the grant into a Unity message with an empty JSON payload.
 */
package com.ralmetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ralmetix.notification.R;
import com.unity3d.player.UnityPlayer;

public class ObbHelper {
    public static Activity _activity;
    /**
     * Request codes that let onRequestPermissionsResult tell the two requests apart; both ask for
     * the same permission.
     */
    static final int MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;
    static final int PATCH_PERMISSIONS_READ_EXTERNAL_STORAGE = 2;

    public static void init(final Activity activity)
    {
        Log.w("ObbHelper", "init");
        _activity = activity;
    }

    public static void requestMainPermission()
    {
        Log.w("ObbHelper", "request main permission");

        // Unity calls in from its own thread, which has no looper, so the dialog is built on the
        // UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setMessage(R.string.permission_alert);
                // Closing the dialog with back or an outside tap requests the permission just as
                // the OK button does, so either way the user reaches the system prompt.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.w("ObbHelper", "onCancel");
                        ActivityCompat.requestPermissions(_activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE);
                        Log.w("ObbHelper", "onCancel2");
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("ObbHelper", "onOK");
                        ActivityCompat.requestPermissions(_activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE);
                        Log.w("ObbHelper", "onOK2");
                    }
                });

                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
    }

    public static void requestPatchPermission()
    {
        Log.w("ObbHelper", "request patch permission");

        // No explanatory dialog on this path; the system prompt is requested directly.
        ActivityCompat.requestPermissions(_activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PATCH_PERMISSIONS_READ_EXTERNAL_STORAGE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Codes not listed fall to default and are ignored, so answers to other components'
        // requests pass through untouched.
        switch (requestCode) {
            case MAIN_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.w("obbhelper", "aer permission done");

                    UnityPlayer.UnitySendMessage("GameInstance", "OnMainPermission", "{}");

                } else {

                    Log.w("obbhelper", "aer permission denied");

                    // Both requests send the same OnPermissionDenied on refusal, so the message
                    // alone does not tell Unity which one was refused.
                    UnityPlayer.UnitySendMessage("GameInstance", "OnPermissionDenied", "{}");
                }
                return;
            }
            case PATCH_PERMISSIONS_READ_EXTERNAL_STORAGE:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.w("obbhelper", "aer patch permission done");

                    UnityPlayer.UnitySendMessage("GameInstance", "OnPatchPermission", "{}");

                } else {

                    Log.w("obbhelper", "aer patch permission denied");

                    UnityPlayer.UnitySendMessage("GameInstance", "OnPermissionDenied", "{}");
                }
                return;
            }
            default:
                return;
        }
    }
}
