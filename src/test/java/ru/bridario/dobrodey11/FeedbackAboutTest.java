/*
 * Opens SendMailActivity and AboutActivity the way the launcher does, then checks their screens.
 * The helper open clicks a MainActivity button, checks which class the started intent targets, and
 * builds that activity from the same intent. The feedback test takes the send button through three
 * states: no mail client, one empty field, and a complete form. The about test searches the window
 * for the expected texts.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.bridario.dobrodey11.activities.AboutActivity;
import ru.bridario.dobrodey11.activities.MainActivity;
import ru.bridario.dobrodey11.activities.SendMailActivity;

/** Jobs 12 and 13: the launcher's feedback and "about" buttons. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {

    @Before
    public void setUp() {
        // Clears sign-in and database state shared across tests.
        TestSupport.reset();
    }

    /**
     * Fails early if the button opens a different class than the caller expects. It then returns
     * the target activity fully set up.
     */
    static <T extends Activity> T open(int button, Class<T> c) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void feedbackGoesToMailChooser() {
        SendMailActivity a = open(R.id.btn_feedback, SendMailActivity.class);
        View send = a.findViewById(R.id.send_mail_send);
        // No activity can yet handle a mail intent, so the first click only shows the toast.
        send.performClick();
        assertEquals("Действие невозможно! На вашем устройстве не установлен почтовый клиент.", ShadowToast.getTextOfLatestToast());

        // Registers a handler for ACTION_SEND with type message/rfc822, so the activity now finds
        // a mail client.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), new ResolveInfo());
        ((EditText) a.findViewById(R.id.send_mail_subject)).setText("Тема");
        send.performClick();
        // Filling in the subject alone still counts as empty fields.
        assertEquals("Ошибка! Текстовые поля пустые.", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.send_mail_message)).setText("Текст");
        send.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so that is where recipient,
        // subject and text are checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Тема", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Текст", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The activity finishes itself once the chooser has started.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutShowsTexts() {
        View page = open(R.id.btn_about_us, AboutActivity.class).getWindow().getDecorView();
        for (String s : new String[]{"Куратор волонтёрского движения \"Добродей-11\":\nИванов Иван Иванович\n\n"
                + "Программист:\nПетров Пётр Петрович", "Версия 1.1", "Открыть web-страницу"}) {
            ArrayList<View> v = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains s, ignoring case.
            page.findViewsWithText(v, s, View.FIND_VIEWS_WITH_TEXT);
            // s is the failure message, so a failure names the missing text.
            assertFalse(s, v.isEmpty());
        }
    }
}
