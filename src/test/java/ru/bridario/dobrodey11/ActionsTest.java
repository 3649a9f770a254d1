/*
 * Robolectric tests for the actions button on MainActivity. setUp starts a local HTTP server and
 * routes plain HTTP through it as a proxy, so the app's count request gets body as its reply and
 * the requested URI is recorded in asked. click presses the button and polls for the started
 * screen, count turns that screen into a number, and action writes a test action to the database.
 * The tests check which screen opens for each count and what the screens show.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridario.dobrodey11.TestSupport.db;
import static ru.bridario.dobrodey11.TestSupport.idle;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;

import ru.bridario.dobrodey11.activities.ActionsActivity;
import ru.bridario.dobrodey11.activities.CollectionThingsActivity;
import ru.bridario.dobrodey11.activities.MainActivity;
import ru.bridario.dobrodey11.models.CollectionThings;

/** Job 3: the count fetched over HTTP (the app's host sent through a proxy on this machine) picks the screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads body and writes asked, while the test
     * thread does the reverse.
     */
    private volatile String body, asked;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port. The real port is read back for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange e) throws IOException {
                asked = e.getRequestURI().toString();
                byte[] b = body.getBytes("UTF-8");
                e.sendResponseHeaders(200, b.length);
                e.getResponseBody().write(b);
                e.close();
            }
        });
        server.start();
        // With these properties, HTTP connections go to this server, which answers every path with
        // body.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private Intent click(String count) {
        body = count;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_actions).performClick();
        // The count is fetched off the main thread: the click itself opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent i = null;
        // Up to 50 idle rounds give the background fetch time to finish. If nothing starts, null
        // is returned.
        for (int n = 0; n < 50 && i == null; n++) {
            idle();
            i = shadowOf(main).getNextStartedActivity();
        }
        return i;
    }

    /** The count shown: 1 when the single-event screen opens, else the tab count passed on. */
    private String count(String body) {
        Intent i = click(body);
        return CollectionThingsActivity.class.getName().equals(i.getComponent().getClassName())
                ? "1" : i.getStringExtra("actions_count");
    }

    private static void action(int k, String image) {
        CollectionThings c = new CollectionThings();
        c.setHeader("Акция " + k);
        c.setText("Текст " + k);
        c.setDate(k + ".06.2019 10:00");
        c.setImage(image);
        c.setLatitude(55.5);
        // Longitude 37 + k, so action 1 appears on the map as 38.0.
        c.setLongitude(37.0 + k);
        c.setLocationName("Место " + k);
        c.setZoomLevel(15);
        db().child("actions/" + k).setValue(c);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void actionsButtonOpensOneEventOrTabs() {
        // Reset only here: ActionFragment's listeners outlive this test and fail on a removed action.
        TestSupport.reset();
        // Empty image strings, so the image view starts hidden.
        for (int k = 1; k <= 3; k++) action(k, "");
        ActivityController<CollectionThingsActivity> c = Robolectric.buildActivity(CollectionThingsActivity.class, click("1")).setup();
        Activity a = c.get();
        idle();
        assertEquals("http://app-host.example/apk/files/actions_count.txt", asked);
        assertEquals("Акция 1", text(a, R.id.collection_things_header));
        assertEquals("Текст 1", text(a, R.id.collection_things_text));
        assertEquals("Дата и время проведения:\n1.06.2019 10:00", text(a, R.id.collection_things_date));
        assertTrue(text(a, R.id.collection_things_map).startsWith("Маркер: Место 1 (55.5, 38.0)"));
        View image = a.findViewById(R.id.collection_things_image);
        // An empty image hides the view. Storing a URL later makes it visible through the live
        // listener.
        assertEquals(View.GONE, image.getVisibility());
        db().child("actions/1/image").setValue("http://img.example/1.jpg");
        idle();
        assertEquals(View.VISIBLE, image.getVisibility());
        // A closed screen is no longer told of changes.
        c.pause().stop().destroy();
        db().child("actions/1/text").setValue("Текст 1а");
        idle();
        assertEquals("Текст 1", text(a, R.id.collection_things_text));

        Intent i = click("3");
        assertEquals(ActionsActivity.class.getName(), i.getComponent().getClassName());
        a = Robolectric.buildActivity(ActionsActivity.class, i).setup().get();
        TabLayout tabs = a.findViewById(R.id.actions_tab_layout);
        assertEquals(3, tabs.getTabCount());
        // Each tab's header and map views have their own ids, one pair per action.
        int[][] ids = {{R.id.action_header_1, R.id.action_map_1}, {R.id.action_header_2, R.id.action_map_2},
                {R.id.action_header_3, R.id.action_map_3}};
        for (int k = 0; k < 3; k++) {
            ((ViewPager) a.findViewById(R.id.actions_view_pager)).setCurrentItem(k);
            idle();
            assertEquals("Акция " + (k + 1), tabs.getTabAt(k).getText());
            assertEquals("Акция " + (k + 1), text(a, ids[k][0]));
            assertTrue(text(a, ids[k][1]).startsWith("Маркер: Место " + (k + 1) + " (55.5, " + (38.0 + k) + ")"));
        }
    }

    @Test
    public void countFallsBackToOneAndIsClampedToThree() {
        // Surrounding whitespace is trimmed, so " 2\n" gives 2. 5 is capped at 3. 0 and a
        // non-number fall back to 1.
        assertEquals("2", count(" 2\n"));
        assertEquals("3", count("5"));
        assertEquals("1", count("0"));
        assertEquals("1", count("два"));
        // With the server stopped the request fails, and the count falls back to 1 even though the
        // body says "3".
        server.stop(0);
        assertEquals("1", count("3"));
    }
}
