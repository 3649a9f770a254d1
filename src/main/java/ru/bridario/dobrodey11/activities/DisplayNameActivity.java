/*
 * Lets a signed-in user set a display name and saves it in three places. The save button first
 * calls sanitizeText, which checks and normalizes the field and sets hasInput. The click handler
 * then uses the returned text and hasInput to choose one of three outcomes: a toast for an empty
 * field, a snackbar for rejected input, or a save. A save claims displayNames/<name> for the
 * user's uid if that node is free. It also writes users/<uid>/displayName, and if that write
 * succeeds it updates the auth profile and closes the screen.
 */
package ru.bridario.dobrodey11.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.bridario.dobrodey11.R;

public class DisplayNameActivity extends AppCompatActivity {
    private Button btnSaveDisplayName;
    private TextInputLayout displayNameText;

    private FirebaseAuth firebaseAuth;
    /**
     * Read once in onCreate, and the save path dereferences it without a check, so this screen
     * expects a user to be signed in already.
     */
    private FirebaseUser currentUser;
    private DatabaseReference rootRef;

    private ProgressDialog progressDialog;

    /**
     * Both an empty field and rejected input make sanitizeText return "", so this flag, set on
     * every sanitizeText call, is what tells the two cases apart.
     */
    private boolean hasInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_display_name);

        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        rootRef = FirebaseDatabase.getInstance().getReference();

        // One dialog is reused for every save: it is shown when a save starts and dismissed in
        // both branches of the write callback, and tapping outside does not cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Изменение имени");
        progressDialog.setMessage("Пожалуйста подождите");
        progressDialog.setCanceledOnTouchOutside(false);

        displayNameText = findViewById(R.id.input_layout_display_name);
        btnSaveDisplayName = findViewById(R.id.btn_save_display_name);
        btnSaveDisplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call must come before hasInput is read, because it is what sets hasInput
                // for this click.
                final String text = sanitizeText();
                // Empty result with nothing typed means the field was blank; empty result with
                // text typed means validation rejected it; any other result is a normalized name
                // ready to save.
                if (text.equals("") && !hasInput) {
                    Toast.makeText(DisplayNameActivity.this, "Текстовое поле не может быть пустым!", Toast.LENGTH_LONG).show();
                } else if (text.equals("") && hasInput) {
                    // getCurrentFocus can be null when no view holds focus, in which case the
                    // keyboard is left alone and only the snackbar is shown.
                    View view = DisplayNameActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String info = "Введённый текст не соответствует требованиям! Вероятно присутствуют запрещённые символы или не соответствует длина текста.";
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.display_name_activity_layout), info, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("ЗАКРЫТЬ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    // The message is long, so the snackbar's text view is allowed up to 10 lines
                    // instead of its small default, and the indefinite snackbar stays until its
                    // action is tapped.
                    TextView snackbar_text = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbar_text.setMaxLines(10);
                    snackbar.show();
                } else {
                    progressDialog.show();

                    final String login = currentUser.getUid();

                    // The key is the normalized name itself, so each distinct name has at most one
                    // node, whose value is the uid that claimed it.
                    final DatabaseReference refDisplayName = rootRef.child("displayNames").child(text);

                    refDisplayName.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The name is claimed only if the node is absent; a node held by
                            // another uid is left unchanged. The users write below is issued right
                            // away and does not wait for this check.
                            if (!dataSnapshot.exists()) {
                                refDisplayName.setValue(login);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                    // Only this write decides what the user sees. On success, the auth profile
                    // update is started without waiting for it and the screen closes; on failure,
                    // an error toast is shown and the screen stays open.
                    rootRef.child("users").child(login).child("displayName").setValue(text)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(text).build();
                                        currentUser.updateProfile(profileUpdates);
                                        progressDialog.dismiss();
                                        Toast.makeText(DisplayNameActivity.this, "Изменение сохранено.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(DisplayNameActivity.this, "Ошибка! Пользователь с введёнными данными уже существует.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns the normalized name, or "" if the input is rejected. A first character that is a
     * Latin letter selects the login format; anything else, including a leading space or digit,
     * selects the two-word Cyrillic format.
     */
    private String sanitizeText() {
        String text;

        text = displayNameText.getEditText().getText().toString();

        if (!text.equals("")) {
            if (!text.matches("^[A-Za-z]+.*")) {
                Pattern pattern;
                Matcher matcher;
                // The pattern requires two Cyrillic words joined by exactly one space. The pattern
                // alone allows 3 characters, such as "а б", and the length check then narrows this
                // to 5–30.
                pattern = Pattern.compile("^([А-Яа-яЁё]+ {1}[А-Яа-яЁё]+)$");
                matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    text = "";
                } else if (text.length() < 5 || text.length() > 30) {
                    text = "";
                } else {
                    String[] words;
                    // The pattern guarantees one space and two non-empty words, so words[1] and
                    // substring(0, 1) cannot fail. For example, "иВАН пЕТРОВ" becomes "иван
                    // петров" and then "Иван Петров".
                    words = text.toLowerCase().split(" ");
                    String firstName = words[0].substring(0, 1).toUpperCase() + words[0].substring(1);
                    String lastName = words[1].substring(0, 1).toUpperCase() + words[1].substring(1);
                    text = firstName + " " + lastName;
                }
            } else {
                // Lowercasing before the match lets uppercase through and stores it in lowercase:
                // "John_42" becomes "john_42" and is accepted. "jo" fails the 3–15 length check,
                // and "john-doe" fails because only digits may follow the separator.
                text = text.toLowerCase();
                Pattern pattern;
                Matcher matcher;
                pattern = Pattern.compile("^([a-z]+(\\-|_)?[0-9]*)$");
                matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    text = "";
                } else if (text.length() < 3 || text.length() > 15) {
                    text = "";
                }
            }
            // Set after validation whatever its result, so a rejected entry still counts as input.
            hasInput = true;
        } else {
            hasInput = false;
        }

        return text;
    }
}
