// Stand-in for Firebase Auth (firebase-auth is not served): in-process sign-in from Google ID token claims.
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** One per process; the signed-in user stays until signOut() or delete(). */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The Google ID token is a JWT (header.payload.signature, base64url); its payload claims give
     * the user: "sub" the uid, "email", and "name" the display name.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user;
        try {
            String[] parts = credential.idToken == null ? new String[0] : credential.idToken.split("\\.", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("ID token is not a JWT");
            }
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claims.optString("sub");
            String email = claims.optString("email");
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(email)) {
                throw new IllegalArgumentException("ID token lacks sub or email");
            }
            user = new FirebaseUser(uid, email, claims.optString("name", null));
        } catch (IllegalArgumentException | JSONException e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
