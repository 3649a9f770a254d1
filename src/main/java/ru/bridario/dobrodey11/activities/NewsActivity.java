/*
 * Shows news as a paged RecyclerView. A data source factory, given the "lastID" extra, feeds a
 * LivePagedListBuilder, and each emitted list is submitted to the adapter. A child listener on the
 * news node invalidates the current source whenever an entry is added, changed or removed, so the
 * list reloads. On stop and on destroy, the negated id of the first visible item is written to a
 * file in the app's external files directory.
 */
package ru.bridario.dobrodey11.activities;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.adapters.NewsAdapter;
import ru.bridario.dobrodey11.data_sources.NewsDataSourceFactory;
import ru.bridario.dobrodey11.models.News;
import ru.bridario.dobrodey11.utils.Constants;
import ru.bridario.dobrodey11.utils.NewsItemCallback;

public class NewsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    private FloatingActionButton btnTop, btnBottom;

    private NewsAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private DatabaseReference newsRef;
    private ChildEventListener newsListener;

    /**
     * Shared by every news screen, so that none leaves a thread behind.
     */
    private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_news);

        recyclerView = findViewById(R.id.news_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView's own size is declared not to depend on adapter changes, so content
        // updates do not trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // This is the string built by the home screen from the newest entry; it is null if the
        // screen is started without that extra, and it is passed to the factory as is.
        String lastID = getIntent().getStringExtra("lastID");

        final NewsDataSourceFactory sourceFactory = new NewsDataSourceFactory(this, lastID);

        // With placeholders off, the list and adapter hold only loaded items, and the count grows
        // page by page. Both the first load and each later page use TOTAL_ITEMS_TO_LOAD, and the
        // next page is requested when scrolling comes within 3 items of the loaded edge.
        final PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(Constants.TOTAL_ITEMS_TO_LOAD)
                .setInitialLoadSizeHint(Constants.TOTAL_ITEMS_TO_LOAD)
                .setPrefetchDistance(3)
                .build();

        LiveData<PagedList<News>> pagedListLiveData = new LivePagedListBuilder<>(sourceFactory, config)
                .setFetchExecutor(FETCH_EXECUTOR)
                .build();

        adapter = new NewsAdapter(new NewsItemCallback(), this);
        // The observer is tied to this activity's lifecycle, and submitList diffs each new list
        // against the old one using NewsItemCallback.
        pagedListLiveData.observe(this, new Observer<PagedList<News>>() {
            @Override
            public void onChanged(@Nullable PagedList<News> pagedList) {
                adapter.submitList(pagedList);
            }
        });

        recyclerView.setAdapter(adapter);

        btnTop = findViewById(R.id.news_btn_top);
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        btnBottom = findViewById(R.id.news_btn_bottom);
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because placeholders are off, this scrolls to the last loaded item, and
                // scrolling near it can then trigger the next page load.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        // Any add, change or removal invalidates the current source, so the factory builds a new
        // one and a fresh list is emitted. Moves are ignored. Attaching the listener also fires
        // onChildAdded once for each existing child. The listener is removed in onDestroy.
        newsRef = FirebaseDatabase.getInstance().getReference().child("news");

        newsListener = newsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The factory's current mutableLiveData value is invalidated; the null checks skip
                // this until the factory has stored one.
                if (sourceFactory.mutableLiveData != null && sourceFactory.mutableLiveData.getValue() != null) {
                    sourceFactory.mutableLiveData.getValue().invalidate();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (sourceFactory.mutableLiveData != null && sourceFactory.mutableLiveData.getValue() != null) {
                    sourceFactory.mutableLiveData.getValue().invalidate();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (sourceFactory.mutableLiveData != null && sourceFactory.mutableLiveData.getValue() != null) {
                    sourceFactory.mutableLiveData.getValue().invalidate();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saved on every stop, so the position is written whenever the screen leaves the
        // foreground, and not only when it is destroyed.
        saveNewsID();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        saveNewsID();
        // Removing the listener stops further invalidations once the screen is gone.
        newsRef.removeEventListener(newsListener);
    }

    /**
     * Writes the negated id of the first visible item, so an item with id -17 stores "17".
     * FileWriter replaces the old contents. With an empty list nothing is written; with no visible
     * item the file is left empty. IOExceptions are ignored.
     */
    private void saveNewsID() {
        try {
            File news_id = new File(getExternalFilesDir(null), Constants.FILE_NEWS_ID);
            if (!news_id.exists()) {
                news_id.createNewFile();
            }
            PagedList<News> list = adapter.getCurrentList();
            if (list != null) {
                if (list.size() > 0) {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(news_id));
                    // Placeholders are off, so the adapter position indexes the PagedList
                    // directly.
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        writer.write(String.valueOf(-list.get(pos).getId()));
                    }
                    writer.close();
                }
            }
        } catch (IOException e) {
        }
    }
}
