// Stand-in for Play services GoogleSignIn (needs Google Play services, absent here): reads the account screen's answer.
// Protocol: the account screen answers the intent from GoogleSignInApi.getSignInIntent with a
// result Intent whose String extra "idToken" holds the account's Google ID token (a JWT).
// No data or no token means the sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (TextUtils.isEmpty(idToken)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
