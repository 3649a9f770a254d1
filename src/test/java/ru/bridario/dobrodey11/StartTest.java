/*
 * Checks the application start and the launcher screen. The first test confirms the manifest's
 * Application class and the five launcher buttons. The second runs the Application's onCreate
 * again with a signed-in user. It shows that lastSeen and the write on disconnect happen only when
 * the user's record has six fields.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ru.bridario.dobrodey11.TestSupport.addUser;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.read;

import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.bridario.dobrodey11.activities.MainActivity;

/** Job 1: the Application class from the manifest, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launcherShowsFiveButtons() {
        // Robolectric creates the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Dobrodey11);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The news button's parent holds every launcher button, and each child is cast to Button.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.btn_news).getParent();
        StringBuilder buttons = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            buttons.append('[').append(((Button) root.getChildAt(i)).getText()).append(']');
        }
        System.out.println(activity.getTitle() + ": " + buttons);
        assertEquals("[Новости][Акции][Чат][Обратная связь][О нас]", buttons.toString());
    }

    @Test
    public void startOfSignedInUserRecordsPresenceOfSixFieldRecordOnly() {
        TestSupport.signIn("ivan", "Иван");
        addUser("ivan", "Иван", true, "0");
        // Runs the start-up code again, now that ivan is signed in.
        RuntimeEnvironment.getApplication().onCreate();
        TestSupport.idle();
        assertNotEquals("0", read("users/ivan/lastSeen").getValue());

        // Going offline fires the disconnect write that sets online to false.
        FirebaseDatabase.getInstance().goOffline();
        assertEquals(false, read("users/ivan/online").getValue());

        // A record without six fields gets neither lastSeen nor the disconnect write.
        db().child("users/ivan").setValue(null);
        db().child("users/ivan/displayName").setValue("Иван");
        RuntimeEnvironment.getApplication().onCreate();
        FirebaseDatabase.getInstance().goOffline();
        // The one-field record is unchanged after start and disconnect.
        assertEquals(1, read("users/ivan").getChildrenCount());
    }
}
