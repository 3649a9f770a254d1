// Stand-in for Firebase Auth FirebaseUser (firebase-auth is not served): the signed-in user's profile.
package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private String displayName;
    // Made at sign-in.
    private final long signedInAt = SystemClock.elapsedRealtime();

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    /** Removes the account: a deleted current user is signed out. As the service, it asks for a sign-in of the last five minutes. */
    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - signedInAt > 5 * 60 * 1000) {
            return Tasks.forException(new IllegalStateException("This operation requires recent authentication"));
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        return Tasks.forResult(null);
    }
}
