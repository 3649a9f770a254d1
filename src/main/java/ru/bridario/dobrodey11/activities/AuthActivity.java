/*
 * Signs a user into the chat either as a guest or through Google and then Firebase. A user already
 * signed in goes straight to ChatActivity; otherwise the Google button leads through signIn,
 * onActivityResult, firebaseAuthWithGoogle and registerUser to startChat. registerUser reads
 * users/<uid>: an existing record restores the stored display name, saves the thumbnail URL to a
 * file and may refresh the device token, while a new user claims their Google name under
 * displayNames or gets a generated one. The progress dialog is created in onActivityResult and is
 * dismissed by startChat or hidden on failure.
 */
package ru.bridario.dobrodey11.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.User;
import ru.bridario.dobrodey11.utils.Constants;

public class AuthActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient googleApiClient;
    private GoogleSignInButton btnSignIn;
    private Button btnSignInGuest;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    private DatabaseReference rootRef;
    private ProgressDialog progressDialog;
    /**
     * Firebase uid of the signed-in user, passed to ChatActivity; it stays null on the guest path
     * unless an earlier sign-in set it.
     */
    private String login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_auth);

        rootRef = FirebaseDatabase.getInstance().getReference();
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        // The progress dialog does not exist yet, so startChat is told not to dismiss it;
        // startChat calls finish(), but the rest of onCreate still runs.
        if (currentUser != null) {
            login = currentUser.getUid();
            startChat(false, "user", currentUser);
        }

        // The ID token lets Firebase build a Google credential, whose uid is the login.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client connection to this activity's lifecycle, and connection
        // failures reach the anonymous listener, which shows a toast.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(AuthActivity.this, "Ошибка подключения к сервису Google!",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btnSignIn = findViewById(R.id.btn_sign_in_google);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        btnSignInGuest = findViewById(R.id.btn_sign_in_guest);
        btnSignInGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest mode passes a null user, so the greeting is the guest one and no dialog is
                // dismissed.
                startChat(false, "guest", null);
            }
        });
    }

    private void signIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResult throws ApiException when sign-in was cancelled or failed, which ends in a
        // toast; the dialog is created and shown only on success, before the Firebase step.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Авторизация");
                progressDialog.setMessage("Пожалуйста подождите");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Toast.makeText(AuthActivity.this, "Ошибка входа в аккаунт Google", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is used, so the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing this activity scopes the listener to it, so the callback is dropped once the
        // activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()){
                    currentUser = firebaseAuth.getCurrentUser();
                    login = currentUser.getUid();
                    registerUser(currentUser, login);
                } else {
                    // hide keeps the dialog object, while startChat later uses dismiss.
                    progressDialog.hide();
                    Toast.makeText(AuthActivity.this, "Ошибка аутентификации!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void registerUser(final FirebaseUser currentUser, final String login) {
        // users/<uid> holds the profile record written on first sign-up and read by the
        // application class at startup.
        final DatabaseReference refLogin = rootRef.child("users").child(login);
        refLogin.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot refLoginSnapshot) {

                // Firebase callbacks run on the main thread, so this Handler posts the follow-up
                // to the main looper after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refLoginSnapshot.exists()){

                            // For a returning user the display name stored in the database
                            // replaces the name that came from Google.
                            User user = refLoginSnapshot.getValue(User.class);
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(user.getDisplayName())
                                    .build();
                            currentUser.updateProfile(profileUpdates);

                            try {
                                // The file in app-specific external storage is truncated and
                                // rewritten on each sign-in; a null thumbnail URL leaves it empty,
                                // and an I/O error skips the file without stopping sign-in.
                                File outputImageURLFile = new File(AuthActivity.this.getExternalFilesDir(null),
                                        Constants.FILE_CHAT_USER_IMAGE_URL);
                                if (!outputImageURLFile.exists()){
                                    outputImageURLFile.createNewFile();
                                }
                                BufferedWriter bw_outputImageURLFile = new BufferedWriter(
                                        new FileWriter(outputImageURLFile));
                                try {
                                    bw_outputImageURLFile.write(user.getThumbImage());
                                }catch (NullPointerException e){
                                }finally {
                                    bw_outputImageURLFile.close();
                                }
                            }catch (IOException e){}

                            // getToken may return null before a token has been issued.
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();
                            // Only a six-child record gets its deviceToken overwritten; any other
                            // record keeps its stored token.
                            if (refLoginSnapshot.getChildrenCount() == 6) {
                                refLogin.child("deviceToken").setValue(deviceToken);
                            }
                            // true because the dialog was shown in onActivityResult on this path.
                            startChat(true, "user", currentUser);
                        } else {
                            // displayNames maps a display name to the login that owns it. A name
                            // that is absent or contains '.', '#', '$', '[' or ']' is not a valid
                            // key (child() throws on it), so it is not looked up and counts as taken.
                            final String name = currentUser.getDisplayName();
                            final boolean validName = name != null && !name.matches(".*[.#$\\[\\]].*");
                            final DatabaseReference refDisplayName = validName
                                    ? rootRef.child("displayNames").child(name) : rootRef.child("displayNames");
                            // For an invalid name the whole displayNames node is read only to
                            // reach this callback; its data is not used because validName is
                            // false.
                            refDisplayName.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot refDisplayNameSnapshot) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the name is taken or invalid, fall back to "User"
                                            // plus seconds, for example "User1700000000". This
                                            // fallback name is not claimed under displayNames.
                                            if (!validName || refDisplayNameSnapshot.exists()){
                                                Long timestamp = System.currentTimeMillis()/1000;
                                                String displayName = "User" + timestamp.toString();

                                                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                        .setDisplayName(displayName)
                                                        .build();
                                                currentUser.updateProfile(profileUpdates);

                                                String deviceToken = FirebaseInstanceId.getInstance().getToken();
                                                // New record: both image fields get the same default
                                                // image URL, online is true, and lastSeen is epoch
                                                // seconds as a string.
                                                User user = new User(displayName, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", deviceToken, true, timestamp.toString());
                                                refLogin.setValue(user);
                                                startChat(true, "user", currentUser);

                                            } else {
                                                String deviceToken = FirebaseInstanceId.getInstance().getToken();
                                                Long timestamp = System.currentTimeMillis()/1000;
                                                User user = new User(currentUser.getDisplayName(), "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", deviceToken, true, timestamp.toString());
                                                refLogin.setValue(user);
                                                // Claims the name by mapping displayNames/<name> to
                                                // this login, so a later sign-up with the same name
                                                // falls back to a generated one.
                                                refDisplayName.setValue(login);
                                                startChat(true, "user", currentUser);
                                            }
                                        }
                                    }, 2000);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Leaves the user on this screen with the dialog hidden and no
                                    // record written.
                                    progressDialog.hide();
                                    Toast.makeText(AuthActivity.this, "Ошибка аутентификации!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }, 2000);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.hide();
                Toast.makeText(AuthActivity.this, "Ошибка аутентификации!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Picks a greeting, for example a user named User1700000000 sees "Здравствуйте
     * User1700000000!", opens ChatActivity with the mode and the login field rather than a
     * parameter, then closes this screen.
     */
    private void startChat(boolean disableProgressDialog, String mode, FirebaseUser currentUser){
        String message = null;
        if (currentUser == null){
            message = "Здравствуйте гость!";
        } else if (currentUser.getDisplayName() != null) {
            message = String.format("Здравствуйте %s!", currentUser.getDisplayName());
        } else {
            message = "Здравствуйте!";
        }
        Intent chatIntent = new Intent(AuthActivity.this, ChatActivity.class);
        chatIntent.putExtra("mode", mode);
        chatIntent.putExtra("login", login);
        startActivity(chatIntent);
        // progressDialog is non-null only after onActivityResult, so only the Google paths pass
        // true.
        if (disableProgressDialog){
            progressDialog.dismiss();
        }
        Toast.makeText(AuthActivity.this, message, Toast.LENGTH_SHORT).show();
        // finish removes the sign-in screen, so Back from the chat does not return here.
        finish();
    }

    /**
     * The listener passed to enableAutoManage is the one that reports connection failures.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
}
