// Stand-in for Google Sign-In's client: its intent opens the sign-in screen, and signOut forgets the
// signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
