// Stand-in for Play services GoogleSignInApi (needs Google Play services, absent here): sign-in intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** Asks Google's account screen for an account; its answer is read by GoogleSignIn. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /** No account is kept on this side, so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Status.RESULT_SUCCESS);
                    }
                });
            }
        };
    }
}
