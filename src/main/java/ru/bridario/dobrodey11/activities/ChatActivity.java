/*
 * Shows the chat screen: a tab pager built from the launch "mode" extra, plus a menu to open the
 * account screen, sign out or delete the account. On creation it resolves the signed-in Firebase
 * user and points refLogin at users/<uid>. Start and stop then write online and lastSeen there.
 * Sign-out goes through Google sign-in first, then Firebase, marks the user offline, removes a
 * locally saved image file and closes the screen. Deletion starts from a confirmation dialog and
 * runs under a progress dialog as a chain of callbacks through authentication, storage and
 * database, closing the screen when it ends.
 */
package ru.bridario.dobrodey11.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.Date;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.adapters.ChatPagerAdapter;
import ru.bridario.dobrodey11.utils.Constants;

public class ChatActivity extends AppCompatActivity {
    private FirebaseUser currentUser;
    private String login;
    private DatabaseReference rootRef;
    private DatabaseReference refLogin;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ChatPagerAdapter chatPagerAdapter;
    private GoogleApiClient googleApiClient;
    private ProgressDialog progressDialog;
    /**
     * Compared with mode in onCreateOptionsMenu; when they match, every menu item is hidden.
     */
    private final String GUEST = "guest";
    private String mode;
    /**
     * Set only in deleteFromAuthentication's success branch and never reset in this class.
     */
    private boolean isDeleteAuthUser = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_chat);
        // onCreateOptionsMenu calls mode.equals, so every launching Intent must carry a "mode"
        // extra; without it the menu setup throws a NullPointerException.
        mode = getIntent().getStringExtra("mode");

        // One dialog serves the whole deletion flow: deleteAccount shows it on confirmation, and
        // it is dismissed either when the account deletion fails or after the displayNames scan.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Удаление аккаунта");
        progressDialog.setMessage("Пожалуйста подождите");
        progressDialog.setCanceledOnTouchOutside(false);

        // Конфигурируем вход с помощью google-аккаунта
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle. A failed connection only shows a toast, and signOut later uses this client.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Toast.makeText(ChatActivity.this, "Ошибка подключения к сервису Google!", Toast.LENGTH_SHORT).show();
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Инициализация ViewPager
        viewPager = findViewById(R.id.chat_view_pager);
        tabLayout = findViewById(R.id.chat_tab_layout);
        chatPagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), mode);
        viewPager.setAdapter(chatPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Текущий пользователь и ссылки к текущему пользователю
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, login, rootRef and refLogin stay null, and setOnlineStatus then
        // does nothing because it checks refLogin.
        if (currentUser != null) {
            // The database key is the uid, as for storage files: an e-mail's part before "@" may
            // hold a dot, which no key may, and is not unique across domains.
            login = currentUser.getUid();
            rootRef = FirebaseDatabase.getInstance().getReference();
            refLogin = rootRef.child("users").child(login);
        }
    }

    private void setOnlineStatus(final boolean online) {
        if (refLogin != null) {
            // Reads the record once before writing, so the field count can be checked against the
            // current data.
            refLogin.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Статус обновляется только для записи пользователя из 6 полей
                    if (dataSnapshot.getChildrenCount() == 6) {
                        // The two writes are separate and not awaited, so one can land without the
                        // other.
                        refLogin.child("online").setValue(online);
                        // Whole seconds since the epoch, e.g. 1500000123456 ms / 1000 =
                        // 1500000123, stored as the string "1500000123".
                        Long timestamp = new Date().getTime() / 1000;
                        refLogin.child("lastSeen").setValue(timestamp.toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setOnlineStatus(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After deleteFromDatabase has removed users/<uid>, the read here finds 0 children, so the
        // six-field check keeps this call from writing online and lastSeen back into a deleted
        // record.
        setOnlineStatus(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // Items are hidden rather than left out of the inflate, so the loop covers however many
        // items the menu resource holds.
        if (mode.equals(GUEST)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_account:
                startActivity(new Intent(this, AccountActivity.class));
                return true;
            case R.id.action_sign_out:
                signOut();
                return true;
            case R.id.action_delete_account:
                deleteAccount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletion runs as a chain: the authentication account, then the full image, then the
     * thumbnail, then the database entries. Each step after the account starts when the previous
     * one completes, whether or not it succeeded, so a missing image file does not stop the rest.
     */
    private void deleteFromStorage() {
        StorageReference imageStorage = FirebaseStorage.getInstance().getReference();

        // Both files are named after the uid plus ".jpg"; the thumbnail sits in the "thumbs"
        // folder under the same images path.
        final StorageReference filePath = imageStorage.child("users").child("images").child(currentUser.getUid() + ".jpg");
        final StorageReference thumbFilePath = imageStorage.child("users").child("images").child("thumbs").child(currentUser.getUid() + ".jpg");

        filePath.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> taskDeleteImage) {
                thumbFilePath.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> taskDeleteThumbImage) {
                        deleteFromDatabase();
                    }
                });
            }
        });
    }

    private void deleteFromDatabase() {
        // Removes the whole users/<uid> node. The listener then moves on whatever the outcome, as
        // the storage steps do.
        refLogin.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> taskDeleteLogin) {
                // displayNames is read once in full and scanned on the client, because entries are
                // matched by value, not by key.
                DatabaseReference refDisplayNames = rootRef.child("displayNames");

                refDisplayNames.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            // Every displayNames entry whose value equals login is removed. These
                            // removals are not awaited; the screen closes right after they are
                            // started.
                            if (item.getValue().equals(login)) {
                                // Deletes that child under displayNames; the key it sits under is
                                // left as it is.
                                item.getRef().removeValue();
                            }
                        }
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "Аккаунт успешно удалён!", Toast.LENGTH_SHORT).show();
                        // Closing comes last so the toast is shown first; the removals started in
                        // the loop carry on after the screen is gone.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });
    }

    /**
     * The account goes first: if its deletion fails (the sign-in is too old), the dialog closes,
     * the storage and database data stay and the flag stays false, so a later attempt runs the
     * whole chain again. After a success, further calls do nothing.
     */
    private void deleteFromAuthentication() {
        if (!isDeleteAuthUser) {
            currentUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> taskDeleteAuth) {
                    if (taskDeleteAuth.isSuccessful()) {
                        isDeleteAuthUser = true;
                        deleteFromStorage();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "Ошибка! " + "Устарел токен авторизации!" + " Авторизуйтесь снова и повторите попытку.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void deleteAccount() {
        // Создание диалогового окна
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The buttons' roles are swapped: the negative button is labelled "Да" (yes), so
                // BUTTON_NEGATIVE starts deletion. The positive "Нет" (no) matches no case, and
                // the dialog just closes.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        progressDialog.show();
                        // The progress dialog is shown before the first asynchronous step, so it
                        // is already visible when any callback in the chain dismisses it.
                        deleteFromAuthentication();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы уверены?").setNegativeButton("Да", dialogClickListener)
                .setPositiveButton("Нет", dialogClickListener).show();
    }

    // Выход пользователя из системы
    private void signOut() {
        // onResult does not check status, so Firebase sign-out and the steps below run whether or
        // not the Google sign-out succeeded.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Выход из firebase
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(ChatActivity.this, "До свидания!", Toast.LENGTH_SHORT).show();

                // Установка статуса
                Long timestamp = new Date().getTime() / 1000;
                // These writes run without setOnlineStatus's six-field check, so they always write
                // to users/<uid>.
                refLogin.child("online").setValue(false);
                refLogin.child("lastSeen").setValue(timestamp.toString());

                // Удаление файла с изображением текущего пользователя
                File file = new File(getExternalFilesDir(null), Constants.FILE_CHAT_USER_IMAGE_URL);
                if (file.exists()) {
                    file.delete();
                }

                finish();
            }
        });
    }
}
