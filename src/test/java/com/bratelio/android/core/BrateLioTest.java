/*
 * Robolectric tests of BrateLio's init, update message, rate prompt, market jump and provider
 * registration, run against responses and a request log kept by Served. Each test checks what the
 * user would see, through the started intent, and what was reported, by counting logged requests.
 */
package com.bratelio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tool.scanner.Served;

@RunWith(RobolectricTestRunner.class)
public class BrateLioTest {
    static final String TJ = "http://stat.adserver.example/tj.php";
    /**
     * Candidate market packages separated by commas, then a bar and the link to open.
     * com.example.none is not installed, so the second package is the one picked.
     */
    static final String JUMP = "com.example.none,com.android.vending|market://details?id=tool.scanner";
    Application app;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Served.reset();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(Activity.class);
        // Makes com.android.vending an installed market, which JUMP's second candidate needs.
        Served.installMarket("com.android.vending", "market");
    }

    /**
     * Pops the next started intent and returns its package and data joined by a space, or null
     * when nothing was started.
     */
    String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getPackage() + " " + intent.getDataString();
    }

    @Test
    public void initStoresTheConfigAndHandsOnTheUpdateMessageWhichReportsAndOpens() throws Exception {
        Served.serve("init.php", "<ret><c k=\"scan_sound\" v=\"on\"/>"
                + "<update title=\"New\" desc=\"Faster\" type=\"\" jump=\"" + JUMP + "\" tj=\"" + TJ + "\"/>"
                + "<rate on=\"y\" percent=\"40\" jump=\"" + JUMP + "\" tj=\"" + TJ + "\"/></ret>");
        // A one-element array lets the lambda store the item it receives.
        final BrateLioClass.UpdatemessageItem[] update = new BrateLioClass.UpdatemessageItem[1];
        BrateLio.setUpdateMessageListener(item -> update[0] = item);
        BrateLio.init(app);
        String uid = BrateLio.getUID();
        // The message arrives asynchronously, so the test waits for the listener before checking.
        Served.waitFor(() -> update[0] != null);

        assertEquals("New", update[0].getTitle());
        assertEquals("Faster", update[0].getDesc());
        // An empty type attribute comes back as "no".
        assertEquals("no", update[0].getUpdateType());
        assertEquals("on", BrateLio.getConfig(app, "scan_sound", "off"));
        assertEquals("off", BrateLio.getConfig(app, "missing", "off"));
        assertTrue(RateManager.getInstance().isEnabled());
        assertEquals("40", RateManager.getInstance().showPercent);
        assertEquals(36, uid.length());
        assertTrue(Served.requests("init.php").get(0).contains("devid=" + uid));
        // A second init keeps the same UID, so the UID is created once and then reused.
        BrateLio.init(app);
        assertEquals(uid, BrateLio.getUID());

        update[0].showUpdateMessage(app);
        update[0].clickUpdateButton(activity);
        assertEquals("com.android.vending market://details?id=tool.scanner", opened());
        // Showing and clicking each send one report, and the click report goes to the tj URL given
        // in the update tag.
        Served.waitFor(() -> Served.requests("type=clickupdatemsg").size() == 1 && Served.requests("type=showupdatemsg").size() == 1);
        assertTrue(Served.requests("type=clickupdatemsg").get(0).contains("stat.adserver.example/tj.php"));
    }

    @Test
    public void ratePromptShowsAtMostOnceAndNeverAfterAClick() throws Exception {
        RateManager rate = RateManager.getInstance();
        rate.enabled = true;
        rate.showPercent = "100";
        rate.shown = false;
        rate.jumpInfo = JUMP;
        rate.statUrl = TJ;
        // RateItem and GiftItem are inner classes, so each needs an enclosing BrateLioClass
        // instance.
        BrateLioClass.RateItem item = new BrateLioClass().new RateItem();
        assertTrue(item.hasRate());
        assertTrue(item.isTimeToShow(app));
        // The first check marks the prompt as shown, so the second returns false even at 100
        // percent.
        assertFalse(item.isTimeToShow(app));

        item.clickRateButton(activity, "5");
        assertEquals("com.android.vending market://details?id=tool.scanner", opened());
        assertTrue(item.hasClickRate(app));
        // Clearing shown alone is not enough: the stored click keeps the prompt from showing
        // again.
        rate.shown = false;
        assertFalse(item.isTimeToShow(app));
        Served.waitFor(() -> Served.requests("type=clickrate").size() == 1 && Served.requests("type=showrate").size() == 1);
        assertTrue(Served.requests("type=clickrate").get(0).contains("stars=5"));
    }

    @Test
    public void jumpInfoPicksTheFirstInstalledMarketAndWithoutABarSetsNothing() {
        BrateLioClass.GiftItem gift = new BrateLioClass().new GiftItem();
        gift.setJumpInfo(app, JUMP);
        assertEquals("com.android.vending", gift.getMarketPackage());
        gift.click(activity);
        assertEquals("com.android.vending market://details?id=tool.scanner", opened());

        BrateLioClass.GiftItem noBar = new BrateLioClass().new GiftItem();
        // Without a bar the value holds no link, so the URL and market package stay empty and
        // click starts nothing.
        noBar.setJumpInfo(app, "com.android.vending");
        assertEquals("", noBar.getUrl());
        assertEquals("", noBar.getMarketPackage());
        noBar.click(activity);
        assertNull(opened());
    }

    @Test
    public void providerRegistersTheLifecycleCallbacksOncePerProcess() throws Exception {
        // The once-per-process flag is reset so that earlier tests cannot hide the registration.
        // The private callback list is read by reflection to count the registrations.
        ActivityCallbackRegistry.registered.set(false);
        Robolectric.setupContentProvider(BratelioInitProvider.class);
        Robolectric.setupContentProvider(BratelioInitProvider.class);
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        List<?> callbacks = (List<?>) field.get(app);
        assertEquals(1, callbacks.stream().filter(c -> c instanceof ActivityCallbackRegistry.LifecycleCallbacks).count());
    }
}
