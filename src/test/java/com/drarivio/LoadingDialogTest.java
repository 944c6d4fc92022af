/*
 * Robolectric tests of LoadingDialog's per-activity instance, its timed dismissal and its
 * listener. A dialog counts down only while its window has focus. An activity that is finishing
 * gets neither a shown dialog nor the old instance.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    Activity activity;
    /**
     * Bumped by the dismiss listener, so each test can count the calls.
     */
    int told;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        activity.finish();
    }

    LoadingDialog showFocused() throws InterruptedException {
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        // Set before show so the countdown uses 300 ms.
        dialog.duration = 300;
        dialog.dismissListener = () -> told++;
        dialog.show();
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    /**
     * Sleeps in real time, then runs what the main looper has queued, so work posted back from the
     * countdown takes effect.
     */
    static void runFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFocusedDialogGoesAwayAfterItsDurationAndTellsItsListenerOnce() throws Exception {
        LoadingDialog dialog = showFocused();
        assertEquals("Loading...", dialog.messageView.getText().toString());
        // 100 ms is short of the 300 ms duration; after 700 ms in all, the dialog is gone.
        runFor(100);
        assertTrue(dialog.isShowing());
        runFor(600);
        assertFalse(dialog.isShowing());
        assertEquals(1, told);
    }

    @Test
    public void losingFocusStopsTheCountdown() throws Exception {
        LoadingDialog dialog = showFocused();
        dialog.onWindowFocusChanged(false);
        runFor(600);
        assertTrue(dialog.isShowing());
        assertEquals(0, told);
    }

    @Test
    public void aFinishingActivitysDialogIsReplaced() throws Exception {
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        // The same live activity gets the same instance back.
        assertSame(dialog, LoadingDialog.getInstance(activity));
        dialog.show();
        activity.finish();
        Activity next = Robolectric.setupActivity(Activity.class);
        LoadingDialog replaced = LoadingDialog.getInstance(next);
        // Asking with a new activity after the old one finished gives a new dialog and dismisses
        // the old one.
        assertNotSame(dialog, replaced);
        assertFalse(dialog.isShowing());
        next.finish();
    }

    @Test
    public void showOnAFinishingActivityShowsNothingAndTheNextInstanceIsNew() {
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        activity.finish();
        dialog.show();
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, LoadingDialog.getInstance(activity));
    }
}
