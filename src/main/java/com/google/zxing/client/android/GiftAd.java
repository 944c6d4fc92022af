/*
 * Holds static state for a gift entry point: an inflated view with a new-item counter badge, plus
 * the list, title and tips that GiftActivity shows. init must run first to inflate the view and
 * wire its click. setData then stores the data and shows the view only when the list is not empty.
 * Clicking the view runs an optional pre-click listener, calls showGift on the first item and
 * opens GiftActivity. The inner GridViewAdapter builds each grid cell from the same static list.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.android.core.BrateLioClass;

import java.util.List;

import tool.scanner.R;

public class GiftAd {
    public static List<BrateLioClass.GiftItem> giftList;
    public static FrameLayout newNumLayout = null;
    public static TextView newNum = null;
    public static View giftView = null;
    public static String tips = "";
    public static String title = "";
    /**
     * The one shared view is detached from its current parent so a caller can add it elsewhere.
     * removeAllViews clears every child of that parent, not only giftView. Returns null before
     * init.
     */
    public static View getGiftView()
    {
        if(giftView!=null&&giftView.getParent()!=null)
        {
            ((ViewGroup) giftView.getParent()).removeAllViews();
        }
        return giftView;
    }

    /**
     * Safe before init because each view is null-checked. A positive count shows the badge; zero
     * or negative hides it with INVISIBLE, which keeps its space in the layout.
     */
    public static void setNum(int num)
    {
        if(newNum!=null)
            newNum.setText(""+num);
        if(num>0)
        {
            if(newNumLayout!=null)
                newNumLayout.setVisibility(View.VISIBLE);
        }else{
            if(newNumLayout!=null)
                newNumLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The view is inflated with no parent and starts GONE with a hidden zero badge, so it stays
     * invisible until setData supplies items. The captured context is later used to start
     * GiftActivity.
     */
    public static void init(final Context context)
    {
        giftView=LayoutInflater.from(context).inflate(R.layout.giftview,null);
        newNumLayout = giftView.findViewById(R.id.newnumlayout);
        newNum = giftView.findViewById(R.id.newnum);
        newNum.setText("0");
        newNumLayout.setVisibility(View.INVISIBLE);
        giftView.setVisibility(View.GONE);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while the list is unset or empty.
                if(giftList!=null&&giftList.size()>0)
                {   if(mGiftViewClickListener!=null)
                        mGiftViewClickListener.onClick(view);
                    // Only the first item's showGift runs, whatever the list size.
                    giftList.get(0).showGift(context);
                    Intent intent = new Intent();
                    intent.setClass(context,GiftActivity.class);
                    context.startActivity(intent);
                }

            }
        });
    }
    public static View.OnClickListener mGiftViewClickListener = null;
    public static void setOnPreClickListener(View.OnClickListener clickListener)
    {
        mGiftViewClickListener = clickListener;
    }


    /**
     * gifts must be non-null because its size is read. If setData runs before init, the later init
     * still leaves the view GONE until setData is called again.
     */
    public static void setData(String tips,String title, List<BrateLioClass.GiftItem> gifts)
    {
        GiftAd.tips=tips;
        GiftAd.title=title;
        giftList = gifts;
        if(giftList.size()>0)
        {
            if(giftView!=null)
                giftView.setVisibility(View.VISIBLE);
        }else{
            if(giftView!=null)
                giftView.setVisibility(View.GONE);
        }

    }

    /**
     * Forwards to the resumed GiftActivity, if any; otherwise nothing happens.
     */
    public static void updateIcons()
    {
        if(GiftActivity.giftActivity!=null)
        {
            GiftActivity.giftActivity.updateIcons();
        }

    }


    public static String getTips()
    {
        return  tips;
    }

    public static String getTitle()
    {
        return  title;
    }


    public class GridViewAdapter extends BaseAdapter {
        public Context context;

        public GridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Zero cells while no list has been set.
            if(giftList==null)
            {
                return 0;
            }

            return giftList.size();
        }

        @Override
        public Object getItem(int position) {
            if(giftList==null)
            {
                return null;
            }
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh cell on every call and does not reuse convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(giftList==null)
            {
                return null;
            }
            BrateLioClass.GiftItem item = giftList.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.gridview_item, null);

            ImageView appicon = itemView.findViewById(R.id.appicon);
            ImageView newflag = itemView.findViewById(R.id.newflag);

            TextView appname = itemView.findViewById(R.id.appname);

            final  Bitmap iconBitmap = item.getIconBitmap();
            // When there is no bitmap, the cell keeps the layout's default icon; otherwise the
            // background is cleared so only the bitmap shows.
            if(iconBitmap!=null)
            {
                appicon.setBackgroundDrawable(null);
                appicon.setImageBitmap(iconBitmap);
            }

            // Items already clicked hide the new flag with INVISIBLE, so the cell layout does not
            // shift.
            if(item.isClick())
            {
                newflag.setVisibility(View.INVISIBLE);
            }else{
                newflag.setVisibility(View.VISIBLE);
            }
            appname.setText(item.getName());
            return itemView;
        }
    };
}
