/*
 * Checks the label GetTimeAgo gives at each range edge and for a wrong clock. Also checks that
 * FileWatcher reports a file as updated on its first check, after a new modification time and
 * after deletion, but not on a repeat check with nothing changed.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.bridario.dobrodey11.utils.FileWatcher;
import ru.bridario.dobrodey11.utils.GetTimeAgo;

/** Rules of GetTimeAgo (users tab) and FileWatcher (chat). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Text for d ms ago (unit 1000: in s), the app's clock read in the same ms. */
    String ago(long d, long unit) {
        long t;
        String s;
        // If the millisecond ticks during the call, the app may read t+1, which would push 50*m-1
        // into the hour label; the loop repeats until t is still the current time.
        do {
            t = System.currentTimeMillis();
            s = GetTimeAgo.getTimeAgo((t - d) / unit);
        } while (t != System.currentTimeMillis());
        return s.replace("последнее посещение:\n", "");
    }

    @Test
    public void timeAgoRangesAndWrongClock() {
        long m = 60000, h = 60 * m;
        String[] want = {"сейчас", "минуту назад", "49 мин. назад", "час назад", "1 ч. назад", "вчера",
                "2 д. назад", "ошибка:\nна устройстве установлено неправильное время"};
        // Each d pairs with want[i]: 50*m-1 must still read as 49 minutes, and -1 puts the time 1
        // ms ahead of the clock.
        long[] d = {0, m, 50 * m - 1, 50 * m, 90 * m, 24 * h, 48 * h, -1};
        for (int i = 0; i < d.length; i++) {
            assertEquals(want[i], ago(d[i], 1));
        }
        // The same three hours, passed in seconds instead of milliseconds, must give the same
        // label.
        assertEquals("3 ч. назад", ago(3 * h, 1000));
        assertEquals(want[7], GetTimeAgo.getTimeAgo(0));
    }

    @Test
    public void fileWatcherSeesChanges() throws Exception {
        File f = File.createTempFile("fw_", null);
        FileWatcher w = new FileWatcher(f);
        assertTrue(w.isFileUpdated());
        assertFalse(w.isFileUpdated());
        // Moving the time 5 s back changes it even where the file system keeps whole seconds.
        f.setLastModified(f.lastModified() - 5000);
        assertTrue(w.isFileUpdated());
        assertFalse(w.isFileUpdated());
        f.delete();
        assertTrue(w.isFileUpdated());
    }
}
