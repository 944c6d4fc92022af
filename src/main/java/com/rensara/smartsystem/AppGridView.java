/*
 * Builds a full-screen activity in code that shows the promoted items held by the MbappSS
 * singleton as an auto-fitting grid under a title bar with a back button. A tip naming the app
 * market can float over the bottom. Tapping a cell hands the item to MbappComm.onClick, requests a
 * tracking URL through a detached WebView and calls MbappComm.clickGridApp. Every tracking WebView
 * it creates, including the one for the "showgrid" impression, goes into reportViews so that
 * onDestroy can destroy them all together.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppGridView extends Activity {
    private GridView gridview = null;
    /**
     * This is the same list object as MbappSS.getInstance().mSLList and is not a copy, so grid
     * positions index straight into the singleton's list.
     */
    private List<SSItem> appInfoList = null;
    private AppGridViewAdapter appGridViewAdapter = null;
    private List<WebView> reportViews = new ArrayList<WebView>();   // 上报用的WebView，界面销毁时释放

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title_name = MbappComm.spriteTitle;

        // The root FrameLayout lets the tips view overlap the bottom of the vertical layout
        // instead of taking space in it.
        FrameLayout frame = new FrameLayout(this);

        LinearLayout layout = new LinearLayout(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(frameParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(ResourceManager.getAssertDrawable(this, "mbappsl_dialog_bg.png"));

        FrameLayout title_layout = new FrameLayout(this);
        // The title bar is a fixed 50dp tall with a 5dp gap below it; the back icon is a 50dp
        // square pinned left, and the title text is centred over the whole bar.
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MbappComm.dp2px(this, 50));
        tParams.bottomMargin = MbappComm.dp2px(this, 5);
        title_layout.setLayoutParams(tParams);
        title_layout.setBackgroundDrawable(ResourceManager.getAssertDrawable(this, "mbappsl_bar_bg.png"));

        ImageView back_icon = new ImageView(this);
        back_icon.setImageDrawable(ResourceManager.getAssertDrawable(this, "mbappsl_bar_back.png"));
        FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(MbappComm.dp2px(this, 50), MbappComm.dp2px(this, 50));
        bParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        back_icon.setLayoutParams(bParams);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Closing only this activity also runs onDestroy, which releases the tracking
                // WebViews.
                AppGridView.this.finish();
            }
        });
        title_layout.addView(back_icon);

        TextView text = new TextView(this);
        text.setText(title_name);
        text.setTextSize(20);
        text.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams teParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        teParams.gravity = Gravity.CENTER;
        text.setLayoutParams(teParams);
        title_layout.addView(text);

        layout.addView(title_layout);

        gridview = new GridView(this);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        listParams.gravity = Gravity.CENTER;
        gridview.setLayoutParams(listParams);
        // AUTO_FIT with a 105dp column width lets the column count follow the free width; for
        // example, about 320dp fits three columns, since 3 × 105 = 315.
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setColumnWidth(MbappComm.dp2px(this, 105));
        // A transparent selector hides the default press highlight on cells.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        appInfoList = MbappSS.getInstance().mSLList;
        appGridViewAdapter = new AppGridViewAdapter(this, this.appInfoList);
        gridview.setAdapter(this.appGridViewAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter is assigned before this listener is installed, so in practice it is
                // never null here.
                if (AppGridView.this.appGridViewAdapter != null) {
                    AppGridView.this.appGridViewAdapter.notifyDataSetChanged();
                }

                SSItem item = AppGridView.this.appInfoList.get(position);
                MbappComm.onClick(AppGridView.this, item);

                MbappSS instance = MbappSS.getInstance();

                // Builds the click-tracking URL by concatenation; for tjUrl T, id "7" and jumpType
                // "4" on an app item, it gives T?type=clickgrid&id=7&jump=4&m=<marketName>,
                // followed by the p, v, hl, re and sdk pairs.
                String url = item.tjUrl + "?type=clickgrid&id=" + item.id + "&jump=" + item.jumpType;
                // The type check runs first, so jumpType is parsed only for app items; a
                // non-numeric jumpType there throws NumberFormatException out of the click
                // handler.
                if (item.type.equalsIgnoreCase("app") && Integer.parseInt(item.jumpType, 10) == 4)
                    url += "&m=" + item.marketName;

                url += "&p=" + instance.mPackageName + "&v=" + instance.mVersionCode;
                url += "&hl=" + instance.mLanguage + "&re=" + instance.mCounty;
                url += "&sdk=" + MbappComm.sdkVersion;

                // The WebView is never attached to the layout and only requests the URL.
                // JavaScript is on and the cache is off and cleared, so each click reaches the
                // server. Keeping it in reportViews lets onDestroy release it.
                WebView wv = new WebView(AppGridView.this);
                reportViews.add(wv);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                wv.clearCache(true);
                wv.setWebChromeClient(new WebChromeClient());
                wv.loadUrl(url);

                // item.id must also be a decimal integer here, or parseInt throws.
                MbappComm.clickGridApp(AppGridView.this, Integer.parseInt(item.id, 10), item.appVersion);
            }
        });

        layout.addView(gridview);

        frame.addView(layout);

        // spriteTips must equal "y" exactly, case-sensitive unlike the channel match below, for
        // the tip to appear.
        if (MbappComm.spriteTips.equals("y")) {
            TextView tips = new TextView(this);

            String channel = MbappComm.tjChannel;
            // Channel matching ignores case, and any channel other than samsung or amazon gets the
            // Google Play text.
            if (channel.equalsIgnoreCase("samsung"))
                tips.setText("Tips: All contents on this page will redirect you to Samsung Market.");
            else if (channel.equalsIgnoreCase("amazon"))
                tips.setText("Tips: All contents on this page will redirect you to Amazon Market.");
            else
                tips.setText("Tips: All contents on this page will redirect you to Google Play Market.");

            tips.setTextSize(16);
            tips.setTextColor(Color.WHITE);
            tips.setLineSpacing(3.0f, 1.2f);
            FrameLayout.LayoutParams tipsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The tip is pinned to the bottom with 6dp margins, so it sits over the grid inside
            // the shared FrameLayout.
            tipsParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            int dp_6 = MbappComm.dp2px(this, 6);
            tipsParams.setMargins(dp_6, dp_6, dp_6, dp_6);
            tips.setLayoutParams(tipsParams);
            tips.setBackgroundDrawable(ResourceManager.getAssertNinePatch(this, "mbappsl_tips_bg.9.png"));
            tips.setGravity(Gravity.CENTER_VERTICAL);
            int dp_8 = MbappComm.dp2px(this, 8);
            tips.setPadding(dp_8, dp_8, dp_8, dp_8);

            frame.addView(tips);
        }

        setContentView(frame);

        // The impression is reported only for a non-empty list; the WebView returned by
        // reportTypeTj joins reportViews so it is destroyed too.
        if ((this.appInfoList != null) && (this.appInfoList.size() > 0))
            reportViews.add(MbappComm.reportTypeTj(this, "showgrid"));
    }

    @Override
    protected void onDestroy() {
        // Destroys every tracking WebView before the superclass teardown.
        for (WebView wv : reportViews)
            wv.destroy();
        super.onDestroy();
    }
}
