/*
 * Robolectric tests of the gift flow. CaptureActivity fetches gift.php, GiftAd shows a button with
 * a count of unclicked gifts, and GiftActivity lists the gifts in a grid. GiftAd keeps the list
 * and views in static fields, so each test clears giftList and waits for it to be filled again.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tool.scanner.R;
import tool.scanner.Served;

@RunWith(RobolectricTestRunner.class)
public class GiftFlowTest {
    /**
     * The five placeholders are id, icon file, market link id, name and package.
     */
    static final String GIFT = "<g id=\"%s\" type=\"app\" pic=\"http://img.adserver.example/%s.png\""
            + " jump=\"com.android.vending|market://details?id=%s\" name=\"%s\" version=\"1\" package=\"%s\"/>";
    static final String GIFTS = "<ret tips=\"Open in your market.\" title=\"Free Gifts\" tj=\"http://stat.adserver.example/tj.php\">"
            + String.format(GIFT, "1", "a", "a", "Alpha", "a") + String.format(GIFT, "2", "b", "b", "Beta", "b") + "</ret>";

    @Before
    public void setUp() throws Exception {
        Served.reset();
        // Both icons are served up front so the grid can load them.
        Served.serveIcon("a.png");
        Served.serveIcon("b.png");
        // giftList is static and startCapture waits for it to become non-null, so it must be
        // cleared first.
        GiftAd.giftList = null;
    }

    static CaptureActivity startCapture(String gifts) throws Exception {
        // Served before the activity starts, since the list is fetched once CaptureActivity is set
        // up.
        Served.serve("gift.php", gifts);
        CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
        Served.waitFor(() -> GiftAd.giftList != null);
        return capture;
    }

    static GiftActivity openGifts(CaptureActivity capture) {
        GiftAd.giftView.performClick();
        Intent intent = shadowOf(capture).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
    }

    @Test
    public void giftButtonOpensTheGridAndOnlyTheFirstClickOfAGiftCounts() throws Exception {
        CaptureActivity capture = startCapture(GIFTS);
        assertEquals(View.VISIBLE, GiftAd.giftView.getVisibility());
        // The badge counts gifts not yet clicked, which is two here.
        assertEquals("2", GiftAd.newNum.getText().toString());
        assertEquals(View.VISIBLE, GiftAd.newNumLayout.getVisibility());

        GiftActivity gifts = openGifts(capture);
        // Waits for the second icon and for the showgift report, so both are in place before the
        // grid is checked.
        Served.waitFor(() -> GiftAd.giftList.get(1).getIconBitmap() != null && !Served.requests("showgift").isEmpty());
        GridView grid = gifts.findViewById(R.id.gridview);
        assertEquals("Free Gifts", ((TextView) gifts.findViewById(R.id.gridtitle)).getText().toString());
        assertEquals("Open in your market.", ((TextView) gifts.findViewById(R.id.gift_tips)).getText().toString());
        assertEquals(2, grid.getChildCount());
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString());
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.appicon)).getDrawable());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A second click on the same gift sends no second report. It also drops the badge from 2
        // to 1 only once and hides only that gift's new flag.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Served.waitFor(() -> !Served.requests("type=clickgift").isEmpty());
        assertEquals(1, Served.requests("type=clickgift").size());
        assertTrue(Served.requests("type=clickgift").get(0).contains("stat.adserver.example/tj.php"));
        assertEquals("1", GiftAd.newNum.getText().toString());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.newflag).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.newflag).getVisibility());

        gifts.findViewById(R.id.btn_back).performClick();
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void clickedGiftsStayClickedAfterARestartAndTheBadgeHidesAtZero() throws Exception {
        // This list has no tj attribute, and its single gift uses id 7.
        String oneGift = "<ret tips=\"\" title=\"T\">" + String.format(GIFT, "7", "a", "a", "Alpha", "a") + "</ret>";
        CaptureActivity capture = startCapture(oneGift);
        GiftAd.giftList.get(0).click(capture);
        // With the only gift clicked, the count is zero, so the badge is hidden.
        assertEquals(View.INVISIBLE, GiftAd.newNumLayout.getVisibility());

        // Clearing giftList and starting again reloads the list. The gift still counts as clicked,
        // so that state outlives the list itself.
        GiftAd.giftList = null;
        startCapture(oneGift);
        assertTrue(GiftAd.giftList.get(0).isClick());
        assertEquals("0", GiftAd.newNum.getText().toString());
        assertEquals(View.INVISIBLE, GiftAd.newNumLayout.getVisibility());
    }

    @Test
    public void emptyTipsAreHidden() throws Exception {
        GiftActivity gifts = openGifts(startCapture(GIFTS.replace("Open in your market.", "")));
        assertEquals(View.GONE, gifts.findViewById(R.id.gift_tips).getVisibility());
    }

    @Test
    public void anEmptyOrUnreadableListLeavesTheGiftButtonHidden() throws Exception {
        startCapture("<ret tips=\"t\" title=\"t\"></ret>");
        assertEquals(0, GiftAd.giftList.size());
        assertEquals(View.GONE, GiftAd.giftView.getVisibility());

        GiftAd.giftList = null;
        // A cut-off document yields an empty list rather than an error, so the button stays
        // hidden.
        startCapture("<ret><g id=\"1\" name=\"cut off");
        assertEquals(0, GiftAd.giftList.size());
        assertEquals(View.GONE, GiftAd.giftView.getVisibility());
    }
}
