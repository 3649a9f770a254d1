/*
 * Home screen that sends each of five buttons to another screen. On API 26 and above it also
 * subscribes the device to the "news" topic. The news button first reads the latest news entry and
 * passes a derived id as the string extra "lastID". The actions button fetches a count from a
 * remote text file on a background thread, clamps it to 1–3, and opens one of two screens based on
 * it.
 */
package ru.bridario.dobrodey11.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.News;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnNews;
    private Button btnChat;
    private Button btnFeedback;
    private Button btnAboutUs;
    private Button btnActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        }

        btnNews = findViewById(R.id.btn_news);
        btnChat = findViewById(R.id.btn_chat);
        btnFeedback = findViewById(R.id.btn_feedback);
        btnAboutUs = findViewById(R.id.btn_about_us);
        btnActions = findViewById(R.id.btn_actions);

        btnNews.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);
        btnActions.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A one-element array lets the anonymous callbacks below assign the intent, since they can
        // only capture effectively final locals.
        final Intent[] intent = new Intent[1];

        if (view.getId() == R.id.btn_news) {
            // Ordering by key and keeping the last one returns at most one child, the one with the
            // greatest key.
            Query newsQuery = FirebaseDatabase.getInstance().getReference().child("news").orderByKey().limitToLast(1);

            newsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With no news the value stays 1. Otherwise it is the id negated, so a stored
                    // id of -42 passes "42".
                    long lastID = 1;

                    for (DataSnapshot news : dataSnapshot.getChildren()) {
                        lastID = -news.getValue(News.class).getId();
                    }

                    intent[0] = new Intent(MainActivity.this, NewsActivity.class);
                    intent[0].putExtra("lastID", String.valueOf(lastID));
                    startActivity(intent[0]);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else if (view.getId() == R.id.btn_actions) {
            // getActionsCount blocks on the network, so it runs off the main thread; the screen
            // is opened back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String fetched = getActionsCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parse falls back to 1, then the value is clamped to 1–3: "5\n"
                            // trims to 5 and becomes 3, "0" becomes 1, and "abc" or "200" (beyond
                            // byte range, so parseByte throws) becomes 1.
                            String actionsCount = fetched;
                            byte count;
                            try {
                                count = Byte.parseByte(actionsCount.trim());
                            } catch (NumberFormatException e) {
                                count = 1;
                            }
                            if (count < 1) {
                                count = 1;
                            } else if (count > 3) {
                                count = 3;
                            }
                            actionsCount = String.valueOf(count);

                            // A count of 1 opens CollectionThingsActivity with no extra; 2 or 3
                            // opens ActionsActivity with the count as the "actions_count" string.
                            if (actionsCount.equals("1")) {
                                intent[0] = new Intent(MainActivity.this, CollectionThingsActivity.class);
                                startActivity(intent[0]);
                            } else {
                                intent[0] = new Intent(MainActivity.this, ActionsActivity.class);
                                intent[0].putExtra("actions_count", actionsCount);
                                startActivity(intent[0]);
                            }
                        }
                    });
                }
            }).start();
        } else if (view.getId() == R.id.btn_chat) {
            intent[0] = new Intent(this, AuthActivity.class);
            startActivity(intent[0]);
        } else if (view.getId() == R.id.btn_feedback) {
            intent[0] = new Intent(this, SendMailActivity.class);
            startActivity(intent[0]);
        } else if (view.getId() == R.id.btn_about_us) {
            intent[0] = new Intent(this, AboutActivity.class);
            startActivity(intent[0]);
        }
    }

    /**
     * Makes a blocking request and returns the whole response body as text; any exception yields
     * "1". The HTTP status is not checked, so whatever body comes back is parsed later, and a
     * non-numeric body ends up as 1.
     */
    private String getActionsCount() {
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("http://app-host.example/apk/files/actions_count.txt")
                    .build();

            Response response = httpClient.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            return "1";
        }
    }
}
