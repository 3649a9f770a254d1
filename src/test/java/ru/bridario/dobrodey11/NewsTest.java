/*
 * Seeds seven news items and checks NewsActivity as the launcher opens it: its paged list, the
 * NewsPageKeyedDataSource keys, the position saved in news_id.txt, and the reload when news
 * change. The started field keeps the intent MainActivity fired, so a second activity can be built
 * from the same extras. rows() presses a button, idles, and reads the titles of the laid-out
 * children. It reports what is on screen, not what the adapter holds.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.idle;

import android.arch.paging.PageKeyedDataSource;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.bridario.dobrodey11.activities.MainActivity;
import ru.bridario.dobrodey11.activities.NewsActivity;
import ru.bridario.dobrodey11.adapters.NewsAdapter;
import ru.bridario.dobrodey11.data_sources.NewsPageKeyedDataSource;
import ru.bridario.dobrodey11.models.News;

/** Job 2: the news list, its paging keys, the saved position and the reload. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The intent from the last open(), reused to build extra NewsActivity instances.
     */
    private Intent started;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Fills news/1 through news/7 before each test.
        for (int k = 1; k <= 7; k++) put(k);
    }

    private static void put(int k) {
        News n = new News();
        // The id is stored negated, and ids() negates it back, so the keys read in order as
        // "1234567".
        n.setId(-k);
        n.setTitle("Новость " + k);
        n.setText("Текст " + k);
        n.setDate(k + ".05.2019");
        // Only item 5 has images, two URLs joined by ";". Every other item has an empty string and
        // gets no image views.
        n.setImages(k == 5 ? "http://img.example/a.jpg;http://img.example/b.jpg" : "");
        db().child("news/" + k).setValue(n);
    }

    private ActivityController<NewsActivity> open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_news).performClick();
        idle();
        // Kept so tests can inspect the extras and open NewsActivity again.
        started = shadowOf(main).getNextStartedActivity();
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, started).setup();
        idle();
        return c;
    }

    private static String ids(List<News> list) {
        String s = "";
        // Negating back turns ids -1 and -2 into "12".
        for (News n : list) s += -n.getId();
        return s;
    }

    /** Titles of the rows on screen, after pressing the button (0: none). */
    private static String rows(NewsActivity a, int button) {
        idle();
        if (button != 0) a.findViewById(button).performClick();
        idle();
        RecyclerView list = a.findViewById(R.id.news_list);
        String s = "";
        // Only laid-out children are counted, so the result is the visible window, three titles in
        // these tests.
        for (int i = 0; i < list.getChildCount(); i++) s += text(list.getChildAt(i), R.id.news_title) + ";";
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void newsButtonOpensPagedListOfAllNews() {
        NewsActivity a = open().get();
        // The bottom button before the first page has come.
        Robolectric.buildActivity(NewsActivity.class, started).create().get().findViewById(R.id.news_btn_bottom).performClick();
        assertEquals(NewsActivity.class.getName(), started.getComponent().getClassName());
        // lastID is "7", the highest key seeded.
        assertEquals("7", started.getStringExtra("lastID"));
        RecyclerView list = a.findViewById(R.id.news_list);
        // The adapter holds all seven items, while only three are on screen.
        assertEquals("1234567", ids(((NewsAdapter) list.getAdapter()).getCurrentList()));
        assertEquals("Новость 1;Новость 2;Новость 3;", rows(a, R.id.news_btn_top));
        assertEquals("Новость 5;Новость 6;Новость 7;", rows(a, R.id.news_btn_bottom));
        // After the bottom scroll, row 0 is news 5, the one with two images.
        View row = list.getChildAt(0);
        assertEquals("Текст 5", text(row, R.id.news_text));
        assertEquals("5.05.2019", text(row, R.id.news_date));
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.news_layout_images)).getChildCount());
        assertEquals(0, ((ViewGroup) list.getChildAt(1).findViewById(R.id.news_layout_images)).getChildCount());
    }

    @Test
    public void pagesBeforeReachKeyOneAndPagesAfterFollowLastKey() {
        // Starts from key "5".
        NewsPageKeyedDataSource source = new NewsPageKeyedDataSource(RuntimeEnvironment.getApplication(), "5");
        final List<String> got = new ArrayList<>();
        PageKeyedDataSource.LoadCallback page = new PageKeyedDataSource.LoadCallback() {
            @Override
            public void onResult(List data, Object key) {
                got.add(ids(data) + ">" + key);
            }
        };
        source.loadInitial(null, new PageKeyedDataSource.LoadInitialCallback() {
            @Override
            public void onResult(List data, Object before, Object after) {
                got.add(before + "<" + ids(data) + ">" + after);
            }
        });
        idle();
        // News 8 is added after the first page, so the next loadAfter finds it.
        put(8);
        source.loadAfter(null, page);
        idle();
        source.loadAfter(null, page);
        idle();
        for (int i = 0; i < 3; i++) {
            source.loadBefore(null, page);
            idle();
        }
        // Initial gives 5,6,7 with keys 7 before and 8 after. The first loadAfter gives 8 and key
        // 9, the second gives nothing and key 9. loadBefore gives 2,3,4 and key 2, then 1 and key
        // 1, and the third call adds no entry.
        assertEquals("[7<567>8, 8>9, >9, 234>2, 1>1]", got.toString());
    }

    @Test
    public void firstVisibleNewsIsSavedAndNextVisitStartsThere() throws Exception {
        ActivityController<NewsActivity> c = open();
        NewsActivity a = c.get();
        ((RecyclerView) a.findViewById(R.id.news_list)).scrollToPosition(2);
        assertEquals("Новость 3;Новость 4;Новость 5;", rows(a, 0));
        // Going through pause and stop writes the first visible id to news_id.txt.
        c.pause().stop();
        File saved = new File(a.getExternalFilesDir(null), "news_id.txt");
        assertEquals("3", new String(Files.readAllBytes(saved.toPath())));

        a = open().get();
        // The next visit opens with news 3 first.
        assertEquals("Новость 3;", rows(a, 0).substring(0, 10));

        FileWriter w = new FileWriter(saved);
        // No item 9 exists, so the activity deletes the file and starts from the top.
        w.write("9");
        w.close();
        a = open().get();
        assertFalse(saved.exists());
        assertEquals("Новость 1;", rows(a, 0).substring(0, 10));
    }

    @Test
    public void listReloadsWhenNewsChange() {
        NewsActivity a = open().get();
        put(8);
        // News 8 shows up at the bottom without reopening the screen.
        assertEquals("Новость 6;Новость 7;Новость 8;", rows(a, R.id.news_btn_bottom));
        db().child("news/2/title").setValue("Исправлено");
        // A changed title also reaches the list already on screen.
        assertEquals("Новость 1;Исправлено;Новость 3;", rows(a, R.id.news_btn_top));
    }
}
