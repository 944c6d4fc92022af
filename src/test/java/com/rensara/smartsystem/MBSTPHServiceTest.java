/*
 * Robolectric tests of MBSTPHService. It fetches the promotion list and caches it in MBSTPH's
 * shared preferences with a next-fetch time. It also stores icons under FILE_PATH and posts one
 * notification per due time point, advancing plist_index each time. The time point lives in a
 * file, so the tests read and edit that file to move the schedule.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import tool.scanner.R;
import tool.scanner.Served;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Served.ReportingWebView.class)
public class MBSTPHServiceTest {
    /**
     * The placeholders are id, name, package suffix, icon file and market link id.
     */
    static final String ITEM = "<a id=\"%s\" name=\"%s\" desc=\"d\" jump=\"1\" package=\"com.example.%s\" pic=\"http://img.sample-host.example/%s.png\""
            + " url=\"market://details?id=%s\" vs=\"1\"/>";
    /**
     * httptime 12 and phtime 6 are hours; firsttime 0 makes the first promotion due at once.
     */
    static final String PLIST = "<ret tj=\"http://tj.sample-host.example/tj.php\" httptime=\"12\" phtime=\"6\" firsttime=\"0\">"
            + String.format(ITEM, "21", "Alpha", "a", "a", "a") + String.format(ITEM, "22", "Beta", "b", "b", "b") + "</ret>";
    Application app;
    MBSTPH mbstph;
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Served.reset();
        app = RuntimeEnvironment.getApplication();
        mbstph = MBSTPH.getInstance();
        sp = mbstph.getSP(app);
        // External storage must read as mounted, or the service does nothing, as the last test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    void startService() {
        Robolectric.buildService(MBSTPHService.class).create().startCommand(0, 1);
    }

    static long now() {
        // Seconds, the unit of the stored times.
        return System.currentTimeMillis() / 1000;
    }

    String timePoint() {
        return FileHelper.readFile(mbstph.FILE_PATH, mbstph.FILE_NAME);
    }

    String shownTitle() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(mbstph.Notification_ID_BASE);
        return notification == null ? null
                : ((TextView) notification.contentView.apply(app, null).findViewById(R.id.mbappss_title)).getText().toString();
    }

    @Test
    public void cachesTheListAndShowsTheNextItemEachTimeItsTimePointHasPassed() throws Exception {
        Served.serve("mbstph.php", PLIST);
        Served.serveIcon("a.png");
        startService();
        Served.waitFor(() -> !timePoint().equals(""));
        assertEquals(PLIST, sp.getString("plist", ""));
        // The next fetch is now + 12 * 3600 = now + 43200 seconds, within 5 seconds.
        assertEquals(now() + 12 * 3600, sp.getLong("httptime", 0), 5);
        assertTrue(new File(mbstph.FILE_PATH, MbappComm.getMD5("http://img.sample-host.example/a.png")).length() > 0);
        assertEquals(now(), Long.parseLong(timePoint()), 5);

        // Advancing the main looper 170 seconds lets the delayed notifier run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertEquals("Alpha", shownTitle());
        assertTrue(Served.ReportingWebView.urls.get(0).startsWith("http://tj.sample-host.example/tj.php?type=showph&id=21"));
        assertEquals(1, sp.getInt("plist_index", 0));
        // After showing, the next point is now + 6 * 3600 = now + 21600.
        assertEquals(now() + 6 * 3600, Long.parseLong(timePoint()), 5);

        // Run again before the time point, the notifier changes nothing.
        new MBSTPH.PromotionNotifier(mbstph, app).run();
        assertEquals(1, sp.getInt("plist_index", 0));
        // Moving the time point one second into the past makes the next item, Beta, due.
        FileHelper.editFile(mbstph.FILE_PATH, mbstph.FILE_NAME, "" + (now() - 1));
        new MBSTPH.PromotionNotifier(mbstph, app).run();
        assertEquals("Beta", shownTitle());
        assertEquals(2, sp.getInt("plist_index", 0));
    }

    @Test
    public void aChangedListResetsTheIndexAndNoAnswerKeepsTheCacheAndRetriesInTwoHours() throws Exception {
        sp.edit().putString("plist", "<ret/>").putInt("plist_index", 3).commit();
        Served.serve("mbstph.php", PLIST);
        startService();
        Served.waitFor(() -> Math.abs(sp.getLong("httptime", 0) - (now() + 12 * 3600)) < 5);
        assertEquals(PLIST, sp.getString("plist", ""));
        // The served list differs from the cached empty root, so the index restarts at 0.
        assertEquals(0, sp.getInt("plist_index", -1));

        // With nothing served, the fetch gets no answer. The retry is set 7200 seconds ahead, the
        // cache and index are kept, and exactly one request was made.
        Served.reset();
        sp.edit().putLong("httptime", 0).putInt("plist_index", 1).commit();
        startService();
        Served.waitFor(() -> sp.getLong("httptime", 0) > now() + 3600);
        assertEquals(now() + 7200, sp.getLong("httptime", 0), 5);
        assertEquals(PLIST, sp.getString("plist", ""));
        assertEquals(1, sp.getInt("plist_index", -1));
        assertEquals(1, Served.requests("api.sample-host.example/mbstph.php").size());
    }

    @Test
    public void withoutStorageItDoesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertEquals(0, Served.requests("mbstph.php").size());
        // No fetch happens and nothing is cached.
        assertEquals("", sp.getString("plist", ""));
    }
}
