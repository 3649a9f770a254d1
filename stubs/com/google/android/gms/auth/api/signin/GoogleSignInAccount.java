// Stand-in for Play services GoogleSignInAccount (needs Google Play services, absent here): the account Google's screen returned.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
