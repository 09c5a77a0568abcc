// Stand-in for Google Play services' availability check: services are present when the device has
// the package com.google.android.gms installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final String[] ERRORS = {null, "Google Play services is missing.",
            "Google Play services must be updated.", "Google Play services is disabled."};

    public static GoogleApiAvailability getInstance() {
        return new GoogleApiAvailability();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A dialog naming the error for the codes a user can resolve, null for others. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode <= 0 || errorCode >= ERRORS.length)
            return null;
        return new AlertDialog.Builder(activity).setMessage(ERRORS[errorCode]).create();
    }
}
