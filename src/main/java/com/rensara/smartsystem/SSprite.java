/*
 * Keeps one shared floating sprite: an icon inside a FrameLayout added through a WindowManager,
 * with a badge showing the count of new items. setList stores the item list, posts message 2 to
 * load the icon and records item versions for the new-item count. Message 1 uses the binary
 * spriteType flags and the click state to add, update or remove the overlay, then tells
 * spriteButtonListener the current count. The public window fields, views and context must be set
 * before messages arrive, since the handler uses them directly; isShow tracks whether the view is
 * currently attached.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SSprite {
	public Context sContext = null;
	public WindowManager winManager = null;
	public WindowManager.LayoutParams winParams = null;
	public FrameLayout frameLayout = null;
	public ImageView mSpriteIcon = null;
	public TextView mNewNum = null;
	public List<SSItem> appInfoList = null;
	public boolean isClick = false;

	private static SSprite ssprite = null;

	/**
	 * Creates the single instance on first use; synchronized so that concurrent first calls share
	 * one object.
	 */
	public synchronized static SSprite getInstance() {
		if (null == ssprite)
			ssprite = new SSprite();
		return ssprite;
	}

	// Stores the app list, refreshes the icon and records the app versions
	public final void setList(Context context, List<SSItem> list) {
		appInfoList = list;
		// The icon refresh runs later on the handler's thread, while the version map below is
		// built at once.
		spriteMessage.sendEmptyMessage(2);
		Map<Integer, String> infoMap = new HashMap<Integer, String>();
		for (int i = 0; i < appInfoList.size(); i++) {
			SSItem info = appInfoList.get(i);
			// Each id must parse as a decimal integer or parseInt throws; a duplicate id keeps the
			// last version.
			infoMap.put(Integer.parseInt(info.id), info.appVersion);
		}
		MbappComm.setNewNum(context, infoMap);
	}

	Handler spriteMessage = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// When the sprite is not enabled or not running, the overlay is left as it is, but
				// the listener still hears the count.
				if (!isSet || !isRunning) {
					spriteButtonChange();
					return;
				}
				// spriteType is a binary string of flag bits
				int type = Integer.parseInt(MbappComm.spriteType, 2);
				if (appInfoList == null || appInfoList.size() == 0
						|| (type & 4) == 0) {
					if (isShow)
						removeView();
				} else {
					// With bit 2 set, the sprite stays hidden once it has been clicked.
					if ((type & 2) > 0 && isClick) {
						if (isShow)
							removeView();
					} else {
						int newNum = MbappComm.getNewNum();
						if (newNum <= 0) {
							mNewNum.setVisibility(View.GONE);
						} else {
							mNewNum.setText(newNum + "");
							mNewNum.setVisibility(View.VISIBLE);

						}

						if (isShow)
							winManager.updateViewLayout(frameLayout, winParams);
						else {
							// isShow is set before addView, so later messages update the layout
							// instead of adding the view again.
							isShow = true;
							winManager.addView(frameLayout, winParams);
						}
					}
				}
				
				spriteButtonChange();
				break;
			case 2:
				if (null != sContext) {
					MbappSL mbappsl = MbappSL.getInstance();

					ImageView imgView = new ImageView(sContext);
					Bitmap bmp = null;
					// The icon comes from the file at PIC_PATH plus spritePicName, then the
					// in-memory cache, then the host app's drawable, then the bundled asset.
					File f = new File(mbappsl.PIC_PATH + MbappComm.spritePicName);
					if (f.exists()) {
						bmp = BitmapFactory.decodeFile(mbappsl.PIC_PATH
								+ MbappComm.spritePicName);
					} else if (mbappsl.mImageCache
							.containsKey(MbappComm.spritePicName))
						bmp = mbappsl.mImageCache.get(MbappComm.spritePicName);

					if (null != bmp) {
						mSpriteIcon.setImageBitmap(bmp);
					} else {
						int id = getSpriteDrawable(sContext);
						if (id < 0)
							mSpriteIcon.setImageDrawable(ResourceManager
									.getAssertDrawable(sContext,
											"mbappsl_sprite.png"));
						else
							mSpriteIcon.setImageResource(id);
					}
				}
				break;
			}
		}
	};

	public boolean isSet = false;
	boolean isShow = false;
	boolean isRunning = false;

	final void removeView() {
		// The flag is cleared before removal, so even if removeView throws, later messages treat
		// the sprite as detached.
		isShow = false;
		try {

			winManager.removeView(frameLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Looks up the host app's own sprite drawable; -1 if it has none
	static int getSpriteDrawable(Context context) {
		Class clz = null;
		int id = -1;
		try {
			// Reads the host package's generated R.drawable class by reflection; a missing class
			// or field leaves -1.
			clz = Class.forName(context.getPackageName() + ".R$drawable");
			id = clz.getField("mbappss_sprite").getInt(clz);
		} catch (Exception e) {
		}
		return id;
	}
	
	public SpriteButtonListener spriteButtonListener =null; 
	
	public final void spriteButtonChange(){
		if(spriteButtonListener!=null){
			int newNum = 0;
			// A null or empty list reports false with 0; otherwise it reports true with the count
			// clamped at zero.
			if (appInfoList == null || appInfoList.size() == 0) {
				spriteButtonListener.onChange(false, newNum);
			}else{
				newNum = MbappComm.getNewNum();
				if (newNum <= 0) {
					newNum = 0;
				}
				spriteButtonListener.onChange(true, newNum);
			}
		}
	}
}
