/*
 * Tests the MbappSS sprite-list flow under Robolectric. setUp clears the local server's files and
 * the recorded WebView urls, registers a market app for "market" links, installs
 * com.example.installed, copies the package, version, language and country from MbappComm into the
 * MbappSS.getInstance() object, and parses LIST with renderList. The tests then check the parsed
 * items and settings, image caching against served icons, the AppGridView screen opened through
 * showGrid, and FinishOnPress. MbappComm fields such as spriteTips are static, so a value a test
 * assigns outlives that test.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tool.scanner.Served;

/**
 * The shadow records every WebView.loadUrl the code makes in ReportingWebView.urls, which is how
 * the grid test reads the show and click reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Served.ReportingWebView.class)
public class SmartSystemTest {
    /**
     * Format arguments in order are id, name, package suffix, picture base, apk base and inner
     * markup; for example ("11", "Kept", "kept", "k", "kept", m) gives package com.example.kept,
     * picture .../k.png and apk .../kept.apk.
     */
    static final String APP = "<a id=\"%s\" name=\"%s\" jump=\"1\" package=\"com.example.%s\" pic=\"http://img.sample-host.example/%s.png\""
            + " url=\"http://www.sample-host.example/%s.apk\" vs=\"2\">%s</a>";
    /**
     * Each llist item tests one rule: Kept's market package is the one setUp installs, Installed's
     * package is installed and so is dropped, NoMarket names a market package that is not
     * installed, and AnyMarket's market has an empty p.
     */
    static final String LIST = "<ret tj=\"http://tj.sample-host.example/tj.php\" ch=\"amazon\" n=\"com.amazon.venezia\" s=\"amzn://\">"
            + "<slist>" + String.format(APP, "1", "First", "first", "1", "first", "") + String.format(APP, "2", "Second", "second", "2", "second", "") + "</slist>"
            + "<llist lpic=\"http://img.sample-host.example/s.png\" ltype=\"01\" stips=\"y\">"
            + String.format(APP, "11", "Kept", "kept", "k", "kept", "<m url=\"market://details?id=kept\" market=\"Market\" p=\"com.android.vending\"/>")
            + String.format(APP, "12", "Installed", "installed", "i", "installed", "")
            + String.format(APP, "13", "NoMarket", "nomarket", "n", "nomarket", "<m url=\"amzn://apps?p=nomarket\" market=\"Amazon\" p=\"com.amazon.venezia\"/>")
            + String.format(APP, "14", "AnyMarket", "anymarket", "a", "anymarket", "<m url=\"market://details?id=anymarket\" market=\"Market\" p=\"\"/>")
            + "</llist><cnf><c k=\"interval\" v=\"3\"/></cnf></ret>";
    Activity activity;
    MbappSS ss;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity so that files served and urls recorded by earlier tests are
        // gone; the server itself is created only once per JVM.
        Served.reset();
        activity = Robolectric.setupActivity(Activity.class);
        Served.installMarket("com.android.vending", "market");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Having this package installed is what makes renderList drop the Installed item.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ss = MbappSS.getInstance();
        ss.PIC_PATH = "";
        ss.mPackageName = MbappComm.getPackgeName(activity);
        ss.mVersionCode = MbappComm.getVersionCode(activity);
        ss.mLanguage = MbappComm.getLanguage(activity);
        ss.mCounty = MbappComm.getCounty(activity);
        // Runs last, because it reads the installed packages, the market and the fields set above.
        ss.renderList(activity, LIST);
    }

    /**
     * Keeps list order, so comparing with assertEquals checks order as well as membership.
     */
    static List<String> names(List<SSItem> items) {
        List<String> names = new ArrayList<String>();
        for (SSItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void renderListDropsInstalledAppsMovesToAMarketOnlyWhenOneCanOpenItAndFillsTheSettings() {
        // The slist items are absent, Installed is dropped and the other llist items keep LIST
        // order.
        assertEquals(List.of("Kept", "NoMarket", "AnyMarket"), names(ss.mSLList));
        SSItem kept = ss.mSLList.get(0);
        // Jump type "4" with the market url and package shows Kept was moved to its market, which
        // the installed com.android.vending can open.
        assertEquals("4", kept.jumpType);
        assertEquals("market://details?id=kept", kept.url);
        assertEquals("Market", kept.marketName);
        assertEquals("com.android.vending", kept.marketPackage);
        SSItem noMarket = ss.mSLList.get(1);
        // Its market package is not installed, so it keeps jump type "1" and the apk url.
        assertEquals("1", noMarket.jumpType);
        assertEquals("http://www.sample-host.example/nomarket.apk", noMarket.url);
        // With an empty p, AnyMarket ends with market name "list" and an empty market package.
        assertEquals("list", ss.mSLList.get(2).marketName);
        assertEquals("", ss.mSLList.get(2).marketPackage);

        // The ret attributes go to every item's tjUrl and to static MbappComm fields, ltype sets
        // spriteType, and each cnf entry becomes one mConfigList entry.
        assertEquals("http://tj.sample-host.example/tj.php", kept.tjUrl);
        assertEquals("amazon", MbappComm.tjChannel);
        assertEquals("com.amazon.venezia", MbappComm.retMarketPackage);
        assertEquals("620ed4495048c021e7cdde54f1cbce07", MbappComm.spritePicName);
        assertEquals("01", MbappComm.spriteType);
        assertEquals("interval", ss.mConfigList.get(0).key);
        assertEquals("3", ss.mConfigList.get(0).value);
    }

    @Test
    public void loadImageKeepsTheListedPicturesAndClearImageCacheDeletesOnlyTheOthers() throws Exception {
        // Only the two slist icons are served, and those are the pictures loadImage must fetch.
        Served.serveIcon("1.png");
        Served.serveIcon("2.png");
        File dir = new File(activity.getCacheDir(), "ss");
        // PIC_PATH is used as a prefix, so it needs the trailing slash.
        ss.PIC_PATH = dir + "/";
        ss.loadImage();
        // Cached pictures are named by the MD5 of their url.
        File first = new File(dir, MbappComm.getMD5("http://img.sample-host.example/1.png"));
        File second = new File(dir, MbappComm.getMD5("http://img.sample-host.example/2.png"));
        assertTrue(first.length() > 0);
        assertTrue(second.length() > 0);

        // "old" matches no listed picture's hash, so clearImageCache must delete it while keeping
        // first and second.
        File old = new File(dir, "old");
        assertTrue(old.createNewFile());
        ss.clearImageCache();
        assertFalse(old.exists());
        assertTrue(first.exists() && second.exists());
    }

    /**
     * showGrid only starts an intent, so this checks its target and then builds AppGridView from
     * that same intent so its lifecycle runs.
     */
    static AppGridView openGrid(Activity from) {
        MbappSS.showGrid(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AppGridView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppGridView.class, intent).setup().get();
    }

    /**
     * Depth-first, parent before children; the instanceof test in the loop condition stops at leaf
     * views.
     */
    static List<View> views(View view, List<View> all) {
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), all);
        }
        return all;
    }

    static List<String> texts(Activity activity) {
        return views(activity.getWindow().getDecorView(), new ArrayList<View>()).stream()
                .filter(view -> view instanceof TextView).map(view -> ((TextView) view).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void appGridShowsTheSpriteListWithTheChannelsTipsAndAClickOpensReportsAndRecordsTheItem() {
        AppGridView grid = openGrid(activity);
        List<String> texts = texts(grid);
        assertTrue(texts.containsAll(List.of("Hot Apps", "Kept", "NoMarket", "AnyMarket")));
        assertTrue(texts.contains("Tips: All contents on this page will redirect you to Amazon Market."));
        // The show report is the first loadUrl; its p is the package setUp read from the activity.
        assertTrue(Served.ReportingWebView.urls.get(0).startsWith("http://tj.sample-host.example/tj.php?type=showgrid&p=tool.scanner"));

        GridView gridView = (GridView) views(grid.getWindow().getDecorView(), new ArrayList<View>()).stream()
                .filter(view -> view instanceof GridView).findFirst().get();
        // Position 0 is Kept, the first item after filtering.
        gridView.performItemClick(gridView.getChildAt(0), 0, 0);
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals("market://details?id=kept", opened.getDataString());
        // The click report is the second url and carries the item id, jump type, market name,
        // package, version, language, region and SDK version.
        assertTrue(Served.ReportingWebView.urls.get(1).contains("?type=clickgrid&id=11&jump=4&m=Market&p=tool.scanner&v=1&hl=en&re=US&sdk=1.0"));
        // The click is stored in preferences under "click_" plus the item id.
        assertEquals("2", ss.getSP(grid).getString("click_11", ""));

        // Tips other than "y" must hide the tips line in a newly opened grid; this static stays
        // "n" after the test.
        MbappComm.spriteTips = "n";
        assertFalse(texts(openGrid(activity)).toString().contains("Tips"));
    }

    @Test
    public void pressListenerFinishesItsActivity() {
        // FinishOnPress holds the activity it was given, and onPress finishes exactly that one.
        new MbappSS.FinishOnPress(ss, activity).onPress();
        assertTrue(activity.isFinishing());
    }
}
