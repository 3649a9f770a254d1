// Stand-in for Firebase Auth GoogleAuthProvider (firebase-auth is not served): Google credentials.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** Only the ID token identifies the user; the access token is not needed. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
