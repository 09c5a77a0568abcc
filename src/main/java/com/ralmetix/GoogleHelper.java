/*
 * Bridges Google Sign-In to Unity through static state that init sets from the activity's
 * onCreate: the activity and a client that asks for an ID token and email. login and bind take the
 * same path: they check Play services on the UI thread and start the sign-in activity under their
 * own request code. The host activity forwards the result to onActivityResult. callOnLoginHandler
 * then packs the outcome as JSON for the GameInstance object.
 */
package com.ralmetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelper {

    public static GoogleSignInClient _googleSignInClient;
    /**
     * Signed-in account or null; onStart fills it from the cached sign-in, a successful
     * onActivityResult replaces it, and callOnLoginHandler reads its id and name.
     */
    public static GoogleSignInAccount _account;
    public static Activity _activity;

    /**
     * Both codes run the same sign-in flow and only decide whether Unity hears OnBind or OnSignIn;
     * they must differ from other request codes the activity receives.
     */
    public static final int RC_BIND = 10002;
    public static final int RC_SIGN_IN = 10003;

    public static void init(final Activity activity)
    {
        Log.w("GoogleHelper", "init");
        _activity = activity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        _googleSignInClient = GoogleSignIn.getClient(_activity, gso);
    }

    public static void onStart()
    {
        // Reads the sign-in cached on the device without showing any UI, so hasLogined reflects an
        // earlier session; null when nobody is signed in.
        _account = GoogleSignIn.getLastSignedInAccount(_activity);
    }

    public static boolean hasLogined()
    {
        return (_account != null);
    }

    public static void login()
    {
        GoogleHelper.login(RC_SIGN_IN);
    }

    public static void bind()
    {
        GoogleHelper.login(RC_BIND);
    }

    private static void logout()
    {
        _googleSignInClient.signOut();
    }

    private static void login(final int requestCode)
    {
        // login can be reached from Unity's thread, while the error dialog and the activity start
        // must run on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                int result = googleAPI.isGooglePlayServicesAvailable(_activity);

                // When Play services are unusable, failure is reported with code 0 after the error
                // dialog is dismissed, or at once if no dialog is returned.
                if (result != ConnectionResult.SUCCESS) {
                    //PlayService not available.
                    Dialog warningDialog = googleAPI.getErrorDialog(_activity, result, 1);
                    if(warningDialog != null)
                    {
                        warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GoogleHelper.callOnLoginHandler(false, requestCode, 0);
                            }
                        });
                        warningDialog.show();
                    }
                    else
                        GoogleHelper.callOnLoginHandler(false, requestCode, 0);
                }
                else {
                    // The result returns in the activity's onActivityResult under this same
                    // request code, which routes it back here.
                    Intent intent = _googleSignInClient.getSignInIntent();
                    _activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other components and are ignored.
        if(requestCode == RC_SIGN_IN || requestCode == RC_BIND)
        {
            try
            {
                // resultCode is not consulted; a cancelled or failed sign-in surfaces as an
                // ApiException from getResult instead.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                _account = task.getResult(ApiException.class);
                callOnLoginHandler(true, requestCode, 0);
            }
            catch (ApiException e)
            {
                // The ApiException status code indicates the failure reason.
                Log.w("GoogleHelper", "signInResult:failed code=" + e.getStatusCode());
                GoogleHelper.callOnLoginHandler(false, requestCode, e.getStatusCode());
            }
        }
    }

    /**
     * Sends the outcome to Unity as JSON: on success isSuccess true with id, name and code 0; on
     * failure isSuccess false with code N, where N is the ApiException status, or 0 when Play
     * services were unusable.
     */
    public static void callOnLoginHandler(boolean isSuccess, int requestCode, int code)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("isSuccess", isSuccess);
            if(isSuccess)
            {
                json.put("id", _account.getId());
                json.put("name", _account.getDisplayName());
            }
            json.put("code", code);
        }
        catch (JSONException err) {
            err.printStackTrace();
        }

        // Any other request code builds the JSON but sends nothing.
        if(requestCode == RC_BIND)
            UnityPlayer.UnitySendMessage("GameInstance", "OnBind", json.toString());
        else if(requestCode == RC_SIGN_IN)
            UnityPlayer.UnitySendMessage("GameInstance", "OnSignIn", json.toString());
    }
}
