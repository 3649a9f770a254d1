// Stand-in for Play services GoogleSignInOptions (needs Google Play services, absent here): sign-in configuration.
package com.google.android.gms.auth.api.signin;

/** The options only configure Play services, which are absent, so nothing is kept. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
