/*
 * Drives ChatActivity in guest and user modes and checks what the screen and the database show
 * afterwards. The helpers open the activity with a mode extra and the fixed login "ivan", push
 * numbered messages, bind every row through the list's adapter to read its texts, and fire the
 * swipe-refresh listener directly. Each test starts from TestSupport.reset, so no one is signed in
 * and the database is empty. After any write, idle() has to run before the screen or a read shows
 * the change.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridario.dobrodey11.TestSupport.addUser;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.idle;
import static ru.bridario.dobrodey11.TestSupport.read;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import ru.bridario.dobrodey11.activities.ChatActivity;
import ru.bridario.dobrodey11.models.ChatMessage;

/** Jobs 5-7: the chat screen as guest and as user, its chat and users tabs. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Firebase auth and the database come from shared getInstance() objects, so each test
        // first signs out and clears the data left by the one before.
        TestSupport.reset();
    }

    /**
     * setup() takes the activity through create, start and resume. The idle() that follows lets
     * the first queries post their results, so callers see loaded lists.
     */
    private static ActivityController<ChatActivity> chat(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("mode", mode).putExtra("login", "ivan");
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return c;
    }

    /** Messages m<from>..m<to - 1>, pushed in order. */
    private static String messages(int from, int to, boolean push) {
        // The returned text uses the same "m<i>|" form that rows() builds. With push false it only
        // produces an expected string, for example messages(19, 35, false) gives "m19|" through
        // "m34|".
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (push) {
                // Push keys sort by creation time, so database order matches the order of i.
                db().child("chat_messages").push().setValue(new ChatMessage("Анна", "m" + i, "01.01.2020 10:00", "img", "anna"));
            }
            s.append('m').append(i).append('|');
        }
        return s.toString();
    }

    /** Binds every row through the list's own adapter and joins the texts of the given views. */
    private static String rows(Activity a, int list, int... ids) {
        RecyclerView view = a.findViewById(list);
        RecyclerView.Adapter adapter = view.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // A fresh holder with view type 0 is created and bound for each position. This reads
            // every row, including rows the RecyclerView never laid out.
            RecyclerView.ViewHolder h = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(h, p);
            for (int id : ids) {
                s.append(((TextView) h.itemView.findViewById(id)).getText()).append('|');
            }
        }
        return s.toString();
    }

    /**
     * A pull on the chat list. Without drawing, the spinner's animation that calls the listener
     * never ends, and SwipeRefreshLayout has no public getter for it, so the listener is read.
     */
    private static void pull(Activity a) throws Exception {
        // The listener is taken from the private field mListener by reflection, so this depends on
        // that field name in SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.chat_swipe_refresh_layout))).onRefresh();
        // Lets the older-page query started by onRefresh deliver its rows.
        idle();
    }

    @Test
    public void guestReadsChatOnly() {
        messages(0, 1, true);
        ChatActivity a = chat("guest").get();
        assertEquals("m0|", rows(a, R.id.chat_message_list, R.id.chat_user_message));
        // A guest gets no input bar.
        assertEquals(View.GONE, a.findViewById(R.id.chat_linear_layout).getVisibility());
        ViewGroup users = a.findViewById(R.id.registered_users_layout);
        // In the users tab, child 1 holds the notice shown to guests.
        assertEquals("Гости не могут видеть список зарегистрированных пользователей!",
                ((TextView) users.getChildAt(1)).getText().toString());
        assertNull(((RecyclerView) a.findViewById(R.id.registered_users_list)).getAdapter());
        Menu menu = shadowOf(a).getOptionsMenu();
        // The menu still has its three items, but the loop checks that each one is hidden.
        assertEquals(3, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertFalse(menu.getItem(i).isVisible());
        }
    }

    @Test
    public void olderPagesPrependOnceAndRemovalReloads() throws Exception {
        // Creates m0..m34. The first load shows the last 16, m19..m34, and the first pull adds 15
        // older ones, m4..m18.
        String all = messages(0, 35, true);
        ChatActivity a = chat("guest").get();
        assertEquals(messages(19, 35, false), rows(a, R.id.chat_message_list, R.id.chat_user_message));
        pull(a);
        assertEquals(messages(4, 35, false), rows(a, R.id.chat_message_list, R.id.chat_user_message));
        pull(a);
        // The second pull brings in m0..m3. The third finds nothing older, and the next check
        // proves no page was added twice.
        pull(a);
        assertEquals(all, rows(a, R.id.chat_message_list, R.id.chat_user_message));

        // A new message pushes the oldest of the last 16 out of that query: it is added, no reload.
        messages(35, 36, true);
        // Lets the listener append m35.
        idle();
        // Not finishing means the arrival did not trigger the reload.
        assertFalse(a.isFinishing());
        assertEquals(all + "m35|", rows(a, R.id.chat_message_list, R.id.chat_user_message));

        // Any removed message finishes the screen and starts it again with the same intent.
        read("chat_messages").getChildren().iterator().next().getRef().removeValue();
        idle();
        assertTrue(a.isFinishing());
        // assertSame shows the restart reuses the very intent object the screen was opened with.
        assertSame(a.getIntent(), shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void userSendsMessage() throws IOException {
        TestSupport.signIn("ivan", "Иван");
        // The activity takes the image of the sent message from this file. The trailing newline is
        // not in the stored image, as the assertion further down shows.
        FileWriter file = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "chat_user_image_url.txt"));
        file.write("file:/thumb.jpg\n");
        file.close();
        ChatActivity a = chat("user").get();
        View send = a.findViewById(R.id.chat_send_message);
        send.performClick();
        assertEquals("Сообщение не может быть пустым!", ShadowToast.getTextOfLatestToast());
        // The empty send wrote nothing to chat_messages.
        assertNull(read("chat_messages").getValue());

        TextView text = a.findViewById(R.id.chat_message);
        text.setText("Привет");
        send.performClick();
        idle();
        // The input field is cleared once the message is sent.
        assertEquals("", text.getText().toString());
        ChatMessage m = read("chat_messages").getChildren().iterator().next().getValue(ChatMessage.class);
        assertEquals("Иван|Привет|file:/thumb.jpg|ivan", m.getName() + "|" + m.getMessage() + "|" + m.getImage() + "|" + m.getLogin());
        // The time stamp has the form dd.MM.yyyy HH:mm.
        assertTrue(m.getDateAndTime().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Иван|Привет|", rows(a, R.id.chat_message_list, R.id.chat_user_name, R.id.chat_user_message));
    }

    @Test
    public void usersTabListsEveryoneWithPresence() {
        TestSupport.signIn("ivan", "Иван");
        // Anna is online, and her lastSeen value goes unused in the expected text.
        addUser("anna", "Анна", true, "0");
        // Boris was last seen 300 seconds ago, which the row shows as "5 мин. назад".
        addUser("boris", "Борис", false, String.valueOf(System.currentTimeMillis() / 1000 - 300));
        ChatActivity a = chat("user").get();
        assertEquals("Анна|онлайн|Борис|последнее посещение:\n5 мин. назад|",
                rows(a, R.id.registered_users_list, R.id.registered_user_display_name, R.id.registered_user_online));

        // The tab's view made again: the old list's adapter stops listening for good.
        RecyclerView.Adapter old = ((RecyclerView) a.findViewById(R.id.registered_users_list)).getAdapter();
        FragmentManager fragments = a.getSupportFragmentManager();
        // Index 1 of the fragment list is taken to be the users tab.
        Fragment users = fragments.getFragments().get(1);
        fragments.beginTransaction().detach(users).commitNow();
        // Detaching and attaching again destroys and rebuilds the tab's view.
        fragments.beginTransaction().attach(users).commitNow();
        idle();
        // The old adapter has emptied itself instead of still tracking users.
        assertEquals(0, old.getItemCount());
        assertEquals("Анна|Борис|", rows(a, R.id.registered_users_list, R.id.registered_user_display_name));
    }

    @Test
    public void presenceWrittenOnlyForSixFieldRecord() {
        TestSupport.signIn("ivan", "Иван");
        // A six-field record for ivan, offline, with lastSeen "0".
        addUser("ivan", "Иван", false, "0");
        ActivityController<ChatActivity> c = chat("user");
        // Starting the chat marks ivan online and overwrites lastSeen.
        assertEquals(true, read("users/ivan/online").getValue());
        assertNotEquals("0", read("users/ivan/lastSeen").getValue());
        // Stopping the activity writes online false back.
        c.stop();
        idle();
        assertEquals(false, read("users/ivan/online").getValue());

        // A seventh child: start and stop leave the record alone.
        addUser("ivan", "Иван", false, "0");
        // The extra child makes ivan's record seven fields long.
        db().child("users/ivan/extra").setValue("x");
        chat("user").stop();
        idle();
        assertEquals(7, read("users/ivan").getChildrenCount());
        // lastSeen keeps "0", so nothing was written for the seven-field record.
        assertEquals("0", read("users/ivan/lastSeen").getValue());
    }
}
