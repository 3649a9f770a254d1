/*
 * Checks the chat button's path through AuthActivity and its Google sign-in. open() starts
 * AuthActivity from the launcher and keeps it in auth. google() clicks the Google button and
 * answers the account screen with a built ID token (null means cancelled). assertChat checks the
 * resulting ChatActivity intent, the greeting toast, and that AuthActivity finished. The tests
 * cover a new user, a returning user, a taken display name, a user already signed in, and failed
 * sign-ins.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridario.dobrodey11.TestSupport.addUser;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.idle;
import static ru.bridario.dobrodey11.TestSupport.read;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ru.bridario.dobrodey11.activities.AuthActivity;
import ru.bridario.dobrodey11.activities.ChatActivity;
import ru.bridario.dobrodey11.activities.MainActivity;

/** Job 4: the chat button, AuthActivity and its Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set by open() and used by google() and assertChat(), so open() has to run first.
     */
    AuthActivity auth;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens AuthActivity from the launcher's chat button; returns the chat it opened at once, if any. */
    Intent open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_chat).performClick();
        idle();
        auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // If someone is already signed in, AuthActivity starts the chat at once and this returns
        // that intent. Otherwise it returns null.
        return shadowOf(auth).getNextStartedActivity();
    }

    /** Google button, then the account screen answers with a token (null: cancelled); returns the chat intent. */
    Intent google(String token) {
        auth.findViewById(R.id.btn_sign_in_google).performClick();
        // The Google button starts the account screen for a result, and the check confirms it used
        // the GOOGLE_SIGN_IN action.
        IntentForResult screen = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen.intent.getAction());
        // The result carries the token in the "idToken" extra. A null token stands for a cancelled
        // sign-in.
        shadowOf(auth).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", token));
        idle();
        Intent chat = shadowOf(auth).getNextStartedActivity();
        // The started-activity queue can still hold the account screen's own intent. In that case
        // it is skipped to reach the chat intent, and null means no chat was started.
        return chat == screen.intent ? shadowOf(auth).getNextStartedActivity() : chat;
    }

    void assertChat(Intent chat, String login, String greeting) {
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user", chat.getStringExtra("mode"));
        assertEquals(login, chat.getStringExtra("login"));
        assertEquals(greeting, ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void googleSignInRegistersNewUserAndOpensChat() {
        // Anna's record: a new user whose e-mail has her local part on another domain leaves it.
        addUser("anna", "Анна", true, "0");
        // No one is signed in yet, so AuthActivity starts nothing on its own.
        assertNull(open());
        // Seconds, the same unit lastSeen uses.
        long now = System.currentTimeMillis() / 1000;
        Intent chat = google(TestSupport.idToken("ivan", "anna@other.example", "Иван"));
        assertEquals("Иван", read("users/ivan/displayName").getValue());
        // A new user gets exactly six fields.
        assertEquals(6, read("users/ivan").getChildrenCount());
        assertNotNull(read("users/ivan/image").getValue());
        assertNotNull(read("users/ivan/thumbImage").getValue());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/ivan/deviceToken").getValue());
        assertEquals(true, read("users/ivan/online").getValue());
        assertTrue(Long.parseLong((String) read("users/ivan/lastSeen").getValue()) >= now);
        // displayNames maps each reserved name back to its login.
        assertEquals("ivan", read("displayNames/Иван").getValue());
        assertChat(chat, "ivan", "Здравствуйте Иван!");
        // The chat opened from this intent does not close itself right away.
        assertFalse(Robolectric.buildActivity(ChatActivity.class, chat).setup().get().isFinishing());
    }

    @Test
    public void secondSignInRestoresRecordAndWritesTokenToSixFieldRecordOnly() throws Exception {
        // A returning user whose stored name differs from the one in the token.
        addUser("ivan", "Ваня", false, "5");
        open();
        // The greeting uses the stored name, not the token's name.
        assertChat(google(TestSupport.idToken("ivan", "Иван")), "ivan", "Здравствуйте Ваня!");
        // The stored name is also written into the auth profile.
        assertEquals("Ваня", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        File url = new File(auth.getExternalFilesDir(null), "chat_user_image_url.txt");
        // The stored thumbImage is written to the file the chat reads its image from.
        assertEquals("thumb", new String(Files.readAllBytes(url.toPath())));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/ivan/deviceToken").getValue());
        // No name is reserved for the token's name when a record already exists.
        assertNull(read("displayNames/Иван").getValue());

        FirebaseAuth.getInstance().signOut();
        // A record of only two fields.
        db().child("users/petr/displayName").setValue("Пётр");
        db().child("users/petr/thumbImage").setValue("small");
        open();
        assertChat(google(TestSupport.idToken("petr", "Петя")), "petr", "Здравствуйте Пётр!");
        assertEquals("small", new String(Files.readAllBytes(url.toPath())));
        // It stays at two fields, so the device token is written only into six-field records.
        assertEquals(2, read("users/petr").getChildrenCount());
    }

    @Test
    public void takenDisplayNameGivesUnreservedGeneratedName() {
        // "Иван" is already reserved by another login.
        db().child("displayNames/Иван").setValue("petr");
        open();
        long now = System.currentTimeMillis() / 1000;
        Intent chat = google(TestSupport.idToken("ivan", "Иван"));
        String name = (String) read("users/ivan/displayName").getValue();
        // The fallback name is "User" followed by a number that is at least the seconds taken just
        // before sign-in.
        assertTrue(name, name.matches("User\\d+") && Long.parseLong(name.substring(4)) >= now);
        assertEquals(6, read("users/ivan").getChildrenCount());
        assertEquals("petr", read("displayNames/Иван").getValue());
        // The generated name is not added to displayNames.
        assertNull(read("displayNames/" + name).getValue());
        assertChat(chat, "ivan", "Здравствуйте " + name + "!");

        // A name that can't be a key (here with a dot) falls back the same way.
        FirebaseAuth.getInstance().signOut();
        open();
        // Database keys cannot contain ".", so this name cannot be reserved either.
        google(TestSupport.idToken("petr", "Пётр И. Петров"));
        assertTrue(((String) read("users/petr/displayName").getValue()).matches("User\\d+"));
    }

    @Test
    public void signedInUserGoesStraightToChat() {
        // Being signed in before AuthActivity opens skips the Google step.
        TestSupport.signIn("ivan", "Иван");
        assertChat(open(), "ivan", "Здравствуйте Иван!");
    }

    @Test
    public void cancelledOrUnreadableSignInShowsErrorAndNoChat() {
        open();
        // A cancelled sign-in gives the Google error toast and no chat.
        assertNull(google(null));
        assertEquals("Ошибка входа в аккаунт Google", ShadowToast.getTextOfLatestToast());
        // A token that cannot be parsed fails at the Firebase step with a different toast.
        assertNull(google("not-a-token"));
        assertEquals("Ошибка аутентификации!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // AuthActivity stays open, so the user can try again.
        assertFalse(auth.isFinishing());
    }
}
