package ru.bridario.dobrodey11;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ru.bridario.dobrodey11.models.User;

/** Seeds and reads the stand-ins through their public calls, as the app and an administrator do. */
public final class TestSupport {

    private TestSupport() {
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Signed out, empty database (after what the app's start left pending has run). */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        idle();
        db().removeValue();
        idle();
    }

    /** Runs the main looper, delayed tasks included, while background loads post back to it. */
    public static void idle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The token of uid login, whose e-mail holds a dot before the "@", as many do. */
    public static String idToken(String login, String name) {
        return idToken(login, login + ".m@mail.example", name);
    }

    /** A Google ID token as the account screen returns it: a JWT whose payload holds the claims. */
    public static String idToken(String uid, String email, String name) {
        String claims = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.getBytes(), flags) + ".signature";
    }

    public static void signIn(String login, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(login, name), null));
    }

    /** A six-field users/<login> record, as AuthActivity writes it. */
    public static void addUser(String login, String name, boolean online, String lastSeen) {
        db().child("users").child(login).setValue(new User(name, "image", "thumb", "token", online, lastSeen));
    }

    public static DataSnapshot read(String path) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }
}
