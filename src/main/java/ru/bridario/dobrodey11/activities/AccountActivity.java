/*
 * Shows the signed-in user's display name and thumbnail from the database record and keeps them
 * current through a value listener that onCreate attaches and onDestroy removes. The picture
 * button opens a system chooser. Its result reaches onActivityResult, which passes the chosen URI
 * to uploadImage. uploadImage decodes the image, builds a full-size JPEG and a thumbnail with
 * compress, and chains two upload calls, so the thumbnail is sent only after the full image's URL
 * has been written. refLogin, currentUser and progressDialog are shared by all of these steps.
 */
package ru.bridario.dobrodey11.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Continuation;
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
import com.google.firebase.storage.UploadTask;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.User;
import ru.bridario.dobrodey11.utils.Constants;

/**
 * Account screen of the signed-in user: shows the display name and picture of users/<login>,
 * opens DisplayNameActivity and uploads a new picture with its thumbnail.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Ties the chooser's result back to onActivityResult. Results arriving with any other request
     * code are ignored there.
     */
    private static final int RC_PICK_IMAGE = 1;
    private CircleImageView imageView;
    private TextView textViewDisplayName;
    private FirebaseUser currentUser;
    /**
     * The users/<uid> node. The listener reads it, the upload chain writes its image and
     * thumbImage children, and onDestroy detaches the listener from it.
     */
    private DatabaseReference refLogin;
    /**
     * Kept so that onDestroy removes exactly the listener added in onCreate.
     */
    private ValueEventListener userListener;
    /**
     * Built once in onCreate and shown only while an upload runs. The completion handler dismisses
     * it on success and on failure alike.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_account);

        // Requires a signed-in user: getUid on a null user throws. The uid names both the database
        // node and the two storage files.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String login = currentUser.getUid();
        refLogin = FirebaseDatabase.getInstance().getReference().child("users").child(login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Загрузка изображения");
        progressDialog.setMessage("Пожалуйста подождите");
        progressDialog.setCanceledOnTouchOutside(false);

        imageView = findViewById(R.id.account_image);
        textViewDisplayName = findViewById(R.id.account_display_name);

        // The listener stays attached while the screen is open, so a new name or picture shows
        // at once.
        userListener = refLogin.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the snapshot onto User. A missing node yields null, and the views keep what
                // they already show.
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    textViewDisplayName.setText(user.getDisplayName());
                    // The default_profile drawable shows while the thumbnail loads.
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.default_profile);
                    // Uses the application context, so the load is tied to the application's
                    // lifecycle rather than to this activity's.
                    Glide.with(getApplicationContext()).load(user.getThumbImage()).apply(options).into(imageView);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        findViewById(R.id.account_btn_display_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, DisplayNameActivity.class));
            }
        });

        findViewById(R.id.account_btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Выберите изображение"), RC_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refLogin.removeEventListener(userListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a data URI fall through without starting an upload.
        if (requestCode == RC_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadImage(data.getData());
        }
    }

    /**
     * Uploads the picture and a 100x100 thumbnail under the user's uid, then writes both
     * download URLs to the user's record and the thumbnail URL to chat_user_image_url.txt.
     */
    private void uploadImage(Uri uri) {
        // Final so that the continuation can still use it after this method has returned.
        final byte[] thumb;
        byte[] image;
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data cannot be decoded as an image. That case is
            // sent to the same error toast as a failed read.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            // Both byte arrays are built before anything uploads, so a file that cannot be read
            // never shows the dialog.
            image = compress(bitmap);
            // Scales to exactly 100x100 whatever the aspect ratio, so a 400x200 picture is
            // squashed horizontally.
            thumb = compress(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        } catch (IOException e) {
            Toast.makeText(this, "Ошибка! Не удалось прочитать изображение.", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();

        StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child("users").child("images");
        final StorageReference thumbFilePath = imagesRef.child("thumbs").child(currentUser.getUid() + ".jpg");

        // Runs two uploads in sequence: the full image first, then, in the continuation, the
        // thumbnail. The completion listener sees only the thumbnail task, which fails if either
        // step failed.
        upload(imagesRef.child(currentUser.getUid() + ".jpg"), image).continueWithTask(new Continuation<Uri, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<Uri> task) {
                // If the full-size upload failed, getResult throws here, which fails the chained
                // task and leads to the error toast. On success, the full image URL is saved
                // before the thumbnail upload starts.
                refLogin.child("image").setValue(task.getResult().toString());
                return upload(thumbFilePath, thumb);
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    // At this point the result is the thumbnail's download URL, because the
                    // continuation returned the thumbnail's task.
                    String thumbUrl = task.getResult().toString();
                    refLogin.child("thumbImage").setValue(thumbUrl);
                    try {
                        // The same file AuthActivity writes; ChatFragment reads it for the next
                        // message.
                        File outputImageURLFile = new File(getExternalFilesDir(null), Constants.FILE_CHAT_USER_IMAGE_URL);
                        // FileWriter replaces any earlier contents, so the file holds only the
                        // latest thumbnail URL.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(outputImageURLFile));
                        writer.write(thumbUrl);
                        writer.close();
                    } catch (IOException e) {
                    }
                    Toast.makeText(AccountActivity.this, "Изображение сохранено.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AccountActivity.this, "Ошибка загрузки изображения!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Puts the bytes, then requests the download URL of the same reference. A failed put is
     * rethrown, so the returned task fails with the upload's own exception instead of asking for a
     * URL.
     */
    private Task<Uri> upload(final StorageReference reference, byte[] bytes) {
        return reference.putBytes(bytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return reference.getDownloadUrl();
            }
        });
    }

    /**
     * Always JPEG at quality 90, whatever format was picked. The output size is whatever that
     * yields, with no cap.
     */
    private byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }
}
