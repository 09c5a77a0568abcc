/*
 * Host activity that wires both helpers into the Android lifecycle: it initializes them once the
 * activity exists and forwards sign-in results and permission answers to them, each after the base
 * class has handled the call.
 */
package com.ralmetix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.MessagingUnityPlayerActivity;

public class UnityPlayerActivity extends MessagingUnityPlayerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers keep this activity for later Unity calls, so they are initialized right
        // after super.onCreate.
        GoogleHelper.init(this);
        ObbHelper.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ObbHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
