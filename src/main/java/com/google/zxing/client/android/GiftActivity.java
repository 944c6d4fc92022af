/*
 * Full-screen grid of gift items taken from GiftAd's static list; tapping an item runs its click
 * action and redraws the grid. The title and tips text also come from GiftAd, and the tips view is
 * hidden when that text is empty. While resumed, the activity registers itself in giftActivity so
 * that GiftAd.updateIcons can refresh the grid; onPause clears that reference again.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.android.core.BrateLioClass;

import tool.scanner.R;

public class GiftActivity extends Activity {
    public GiftAd.GridViewAdapter appGridViewAdapter = null;
    public GridView gridview=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gridview);

        gridview = findViewById(R.id.gridview);

        // GridViewAdapter is an inner, non-static class of GiftAd, so it needs an outer GiftAd
        // instance to be created; it reads GiftAd's static giftList.
        appGridViewAdapter = new GiftAd().new GridViewAdapter(this);

        gridview.setAdapter(appGridViewAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BrateLioClass.GiftItem giftItem = (BrateLioClass.GiftItem)appGridViewAdapter.getItem(position);
                // getItem returns null when GiftAd has no list, so the click is skipped then.
                if(giftItem!=null)
                {
                    giftItem.click(GiftActivity.this);
                }
                // Redraws every cell so each re-reads item.isClick() to decide whether its new
                // flag is shown.
                appGridViewAdapter.notifyDataSetChanged();

            }
        });

        TextView gridtitle = findViewById(R.id.gridtitle);
        gridtitle.setText(GiftAd.getTitle());

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftActivity.this.finish();
            }
        });


        String tips = GiftAd.getTips();
        if(tips.equals("")) {
            findViewById(R.id.gift_tips).setVisibility(View.GONE);
        }else{
            ((TextView) findViewById(R.id.gift_tips)).setText(tips);
            findViewById(R.id.gift_tips).setVisibility(View.VISIBLE);
        }
    }



    /**
     * Non-null only between onResume and onPause, so refresh requests made while the screen is
     * paused or gone are dropped.
     */
    public static GiftActivity giftActivity = null;
    @Override
    public void onPause() {
        super.onPause();
        giftActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        giftActivity = this;
    }

    /**
     * Called through GiftAd.updateIcons; it rebuilds the cells so changed icons and flags appear.
     */
    public void updateIcons()
    {
        if(appGridViewAdapter!=null) {
            appGridViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
