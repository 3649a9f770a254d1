// Stand-in for Firebase Auth AuthCredential (firebase-auth is not served): proof of identity to sign in with.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
