// Stand-in for Google Sign-In's options: the builder keeps what it is given.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Unlike the default options in Play services, which ask for the user's id and basic profile,
     * this default requests nothing.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    public final String idToken;
    public final boolean email;

    GoogleSignInOptions(String idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }

    public static class Builder {
        private String idToken;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idToken;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idToken = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
