/*
 * Robolectric tests for the account-related menu actions, run against the in-process database,
 * auth and storage that TestSupport provides. setUp resets state, signs in "ivan", adds his
 * record, and opens ChatActivity in user mode. open follows a menu click to the screen it started.
 * save drives DisplayNameActivity and reads back what was stored. delete confirms the
 * account-deletion dialog. Each test idles the main looper after an action so that listeners and
 * task callbacks run before the assertions.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.idle;
import static ru.bridario.dobrodey11.TestSupport.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import ru.bridario.dobrodey11.activities.AccountActivity;
import ru.bridario.dobrodey11.activities.ChatActivity;
import ru.bridario.dobrodey11.activities.DisplayNameActivity;

/** Jobs 8-11: the chat menu's account screen, display name, sign out and account deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Rebuilt in setUp for every test, so menu clicks always go to a fresh chat screen.
     */
    private ChatActivity chat;
    /**
     * Assigned by a test before save is called. save reads its views.
     */
    private DisplayNameActivity names;

    @Before
    public void setUp() {
        // Reset must come first so that the sign-in and the added record are the only state
        // present when ChatActivity starts.
        TestSupport.reset();
        TestSupport.signIn("ivan", "Иван");
        TestSupport.addUser("ivan", "Иван", true, "0");
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("mode", "user")).setup().get();
        // Lets ChatActivity's listeners deliver the initial data before the test acts.
        idle();
    }

    /** Selects the menu item (0: none, the click came before); returns the screen it started, set up. */
    private <T extends Activity> T open(Activity from, int item, Class<T> type) {
        // Passing 0 skips the click, for cases where a button press has already started the
        // screen.
        if (item != 0) {
            shadowOf(from).clickMenuItem(item);
        }
        // getNextStartedActivity consumes the queued intent, so each started screen can be taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen from the captured intent so that any extras it carries reach it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static StorageReference storage(String path) {
        return FirebaseStorage.getInstance().getReference().child(path);
    }

    @Test
    public void accountShowsNameAndUploadsPicture() throws Exception {
        AccountActivity account = open(chat, R.id.action_account, AccountActivity.class);
        assertEquals("Иван", text(account, R.id.account_display_name));
        ImageView image = account.findViewById(R.id.account_image);
        // With no thumbnail in the record, the image view shows the default_profile placeholder.
        assertEquals(R.drawable.default_profile, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Changing the stored name while the screen is open checks that the live listener updates
        // the text view.
        db().child("users/ivan/displayName").setValue("Пётр Петров");
        idle();
        assertEquals("Пётр Петров", text(account, R.id.account_display_name));

        account.findViewById(R.id.account_btn_display_name).performClick();
        open(account, 0, DisplayNameActivity.class);

        account.findViewById(R.id.account_btn_image).performClick();
        Intent chooser = shadowOf(account).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // One concatenated comparison checks the chooser action, the wrapped action and the MIME
        // type together.
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_GET_CONTENT + "image/*", chooser.getAction() + pick.getAction() + pick.getType());
        File png = new File(account.getCacheDir(), "pick.png");
        // A real 4x4 PNG, so BitmapFactory can decode it and the upload path runs.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Delivering the result for the chooser intent makes it arrive with the request code the
        // activity used.
        shadowOf(account).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Both uploads have finished by now, so the stored download URLs can be compared with the
        // record and with the cached file.
        String thumb = storage("users/images/thumbs/ivan.jpg").getDownloadUrl().getResult().toString();
        assertEquals(storage("users/images/ivan.jpg").getDownloadUrl().getResult().toString(), read("users/ivan/image").getValue());
        assertEquals(thumb, read("users/ivan/thumbImage").getValue());
        File cached = new File(account.getExternalFilesDir(null), "chat_user_image_url.txt");
        assertEquals(thumb, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertEquals("Изображение сохранено.", ShadowToast.getTextOfLatestToast());
    }

    /** Types the name and saves it; returns the name the record then holds (null: not written). */
    private String save(String input) {
        // Every call starts from an absent name, so a rejected input cannot leave a value from the
        // previous call.
        db().child("users/ivan/displayName").removeValue();
        ((TextInputLayout) names.findViewById(R.id.input_layout_display_name)).getEditText().setText(input);
        names.findViewById(R.id.btn_save_display_name).performClick();
        idle();
        return (String) read("users/ivan/displayName").getValue();
    }

    @Test
    public void displayNameIsReservedAndSaved() {
        AccountActivity account = open(chat, R.id.action_account, AccountActivity.class);
        account.findViewById(R.id.account_btn_display_name).performClick();
        names = open(account, 0, DisplayNameActivity.class);
        // "Nick_42" is stored lowercased as "nick_42", reserved under displayNames for ivan, and
        // also set as the auth display name.
        assertEquals("nick_42", save("Nick_42"));
        assertEquals("ivan", read("displayNames/nick_42").getValue());
        assertEquals("nick_42", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("Изменение сохранено.", ShadowToast.getTextOfLatestToast());
        assertTrue(names.isFinishing());
    }

    /**
     * Accepted inputs: 3 to 15 Latin letters, digits or underscores starting with a letter, stored
     * lowercased; or two Cyrillic words of at least two letters each, stored with each word
     * capitalised. "ab", 16 characters, a hyphen, a leading digit, a single word and a one-letter
     * word are all rejected.
     */
    @Test
    public void displayNameRules() {
        // Started directly, without the chat and account screens, because only the rules are
        // tested here.
        names = Robolectric.setupActivity(DisplayNameActivity.class);
        // Empty input produces a toast and no snackbar. Invalid non-empty input produces a
        // snackbar instead.
        assertNull(save(""));
        assertEquals("Текстовое поле не может быть пустым!", ShadowToast.getTextOfLatestToast());
        assertNull(names.findViewById(R.id.snackbar_text));
        assertNull(save("ab"));
        assertTrue(text(names, R.id.snackbar_text).startsWith("Введённый текст не соответствует"));
        assertEquals("abc", save("abc"));
        assertEquals("abcdefghijklm15", save("ABCdefghijklm15"));
        assertNull(save("abcdefghijklm156"));
        assertNull(save("ab-c"));
        assertEquals("Анна Смирнова", save("аННА смирнова"));
        assertEquals("Ян Ли", save("ян ли"));
        assertNull(save("Ян Ю"));
        assertEquals("Константин Константинопольский", save("константин константинопольский"));
        // One more letter in the first word than in the accepted "Константин Константинопольский"
        // is rejected.
        assertNull(save("Константина Константинопольский"));
        assertNull(save("Анна"));
        assertNull(save("1abc"));
        // Five accepted saves leave five reservations, so an earlier reservation stays after a
        // later name is saved.
        assertEquals(5, read("displayNames").getChildrenCount());
    }

    @Test
    public void signOutFromMenu() throws Exception {
        // Set to "0" so the assertion can tell that sign-out rewrote it.
        db().child("users/ivan/lastSeen").setValue("0");
        File cached = new File(chat.getExternalFilesDir(null), "chat_user_image_url.txt");
        // Created beforehand so the test can check that sign-out deletes the cached thumbnail URL
        // file.
        Files.write(cached.toPath(), "url".getBytes());
        shadowOf(chat).clickMenuItem(R.id.action_sign_out);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(false, read("users/ivan/online").getValue());
        assertFalse("0".equals(read("users/ivan/lastSeen").getValue()));
        assertFalse(cached.exists());
        assertEquals("До свидания!", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    private void delete() {
        shadowOf(chat).clickMenuItem(R.id.action_delete_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void deleteAfterOldSignInRemovesNothing() {
        storage("users/images/ivan.jpg").putBytes(new byte[] {1});
        // Advances the clock six minutes after sign-in. Deletion is then refused with the token
        // toast, and nothing is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        delete();
        assertTrue(storage("users/images/ivan.jpg").getDownloadUrl().isSuccessful());
        assertTrue(read("users/ivan").exists());
        assertEquals("Ошибка! Устарел токен авторизации! Авторизуйтесь снова и повторите попытку.", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void deleteAccountFromMenu() {
        storage("users/images/ivan.jpg").putBytes(new byte[] {1});
        storage("users/images/thumbs/ivan.jpg").putBytes(new byte[] {2});
        // Two reservations belong to ivan and one to "petr". After deletion, only "petr"'s
        // remains.
        db().child("displayNames/Иван").setValue("ivan");
        db().child("displayNames/ivan_2").setValue("ivan");
        db().child("displayNames/Пётр").setValue("petr");
        delete();
        assertFalse(storage("users/images/ivan.jpg").getDownloadUrl().isSuccessful());
        assertFalse(storage("users/images/thumbs/ivan.jpg").getDownloadUrl().isSuccessful());
        assertFalse(read("users/ivan").exists());
        assertEquals("{Пётр=petr}", String.valueOf(read("displayNames").getValue()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Аккаунт успешно удалён!", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }
}
