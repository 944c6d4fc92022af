/*
 * Rebuilds the list state from the XML saved under the "smartlist" preference, with no network
 * access. It parses that XML into the shared MbappSS, passes the resulting mSLList to MbappSL,
 * fetches any missing pictures, then deletes picture files the list no longer names. Any exception
 * is printed and swallowed.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.SharedPreferences;

public final class MbappSS$2 extends Thread {

	//构造函数
	public MbappSS$2(MbappSS smartSystem, SharedPreferences sp, Activity sActivity) {
		this.smartSystem = smartSystem;
		this.sp = sp;
		this.sActivity = sActivity;
	}
	final MbappSS smartSystem;
	private final Activity sActivity;
	private final SharedPreferences sp;
	@Override
	public void run()
	{
	  try
	  {
	    String cacheList = sp.getString("smartlist", "");
	    // An empty cache means nothing was ever stored, so the thread ends without changing any
	    // state.
	    if (!cacheList.equals(""))
	    {
	      smartSystem.renderList(sActivity, cacheList);
	      //缓存最新列表
	      MbappSL.getInstance().setList(sActivity, smartSystem.mSLList);
	      //加载资源图片
	      smartSystem.loadImage();
	      //清空图片缓存的作用就是删除不存在的图片
	      smartSystem.clearImageCache();
	    }
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace();
	  }
	}

}
