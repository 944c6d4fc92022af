/*
 * Builds a bare frame with no title bar, starts the SDK, places the gift view in the frame's
 * top-right corner, and relays the three gift callbacks into GiftAd's setters.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.bratelio.android.core.BrateLio;
import com.bratelio.android.core.BrateLioClass;
import com.bratelio.android.core.BrateLioListener;

import java.util.List;

/**
 * The app's main screen, opened by H5View once the permissions are granted: it starts BrateLio
 * and shows the gift button. The barcode scanner itself is not in these sources.
 */
public class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);

        BrateLio.init(this);
        GiftAd.init(this);
        // WRAP_CONTENT in both directions with TOP | RIGHT gravity pins the view to the frame's
        // top-right corner.
        frame.addView(GiftAd.getGiftView(), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Each callback arrives on the main thread, per the listener contract, so GiftAd's setters
        // can touch views directly; onIconsLoaded comes last, after every icon download has been
        // tried.
        BrateLio.loadGiftAd(this, new BrateLioListener.GiftAdListener() {
            @Override
            public void onGiftAdLoaded(String tips, String title, List<BrateLioClass.GiftItem> gifts) {
                GiftAd.setData(tips, title, gifts);
            }

            @Override
            public void onUnclickedCountChanged(int count) {
                GiftAd.setNum(count);
            }

            @Override
            public void onIconsLoaded() {
                GiftAd.updateIcons();
            }
        });
    }
}
