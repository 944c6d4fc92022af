/*
 * Fetches the list from the server, stores it and applies it to the shared MbappSS, falling back
 * to the cached copy when the response is empty. The request is timed into mHttpResult, and
 * message 1 to ssMessage reports that result afterwards. renderList must run first, because the
 * config loop and setList read the mConfigList and mSLList it fills.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class MbappSS$3 extends Thread {

	//构造函数
	public MbappSS$3(MbappSS smartSystem, SharedPreferences sp, Activity sActivity) {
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
	    String cacheList = "";
	    //从服务端拉取列表
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("p", smartSystem.mPackageName);
	    params.put("v", smartSystem.mVersionCode);
	    params.put("m", smartSystem.mChannel);
	    params.put("hl", smartSystem.mLanguage);
	    params.put("re", smartSystem.mCounty);
	    // The status and both timestamps are zeroed before the begin time is taken, so the report
	    // never mixes values from an earlier request.
	    smartSystem.mHttpResult.statusCode = 0;
	    smartSystem.mHttpResult.loadBeginTime = 0;
	    smartSystem.mHttpResult.loadEndTime = 0;
	    smartSystem.mHttpResult.loadBeginTime = System.currentTimeMillis();
	    // An empty string from POST counts as failure and sends control to the cached-copy branch
	    // below.
	    String tempList = MbappComm.POST("https://api.applist.example/list.php", params, smartSystem.mHttpResult);
	    smartSystem.mHttpResult.loadEndTime = System.currentTimeMillis();
	    if (!tempList.equals(""))
	    {
	      String dbList = sp.getString("smartlist", "");
	      //如果获取的列表和数据库中的列表不相同，清空索引
	      if (!tempList.equals(dbList))
	      {
	        sp.edit().putInt("list_index", 0).commit();
	      }
	      //缓存列表到数据库中
	      sp.edit().putString("smartlist", tempList).commit();
	      cacheList = tempList;
	      smartSystem.renderList(sActivity, cacheList);
	      //缓存配置
	      for (int i = 0; i < smartSystem.mConfigList.size(); i++)
	      {
	        String key = smartSystem.mConfigList.get(i).key;
	        String value = smartSystem.mConfigList.get(i).value;
	        // Config pairs with an empty key are skipped. The others are written one by one, each
	        // with a synchronous commit.
	        if (!key.equals(""))
	        {
	          sp.edit().putString(key, value).commit();
	        }
	      }
	      //缓存最新列表
	      MbappSL.getInstance().setList(sActivity, smartSystem.mSLList);
	      //加载资源图片
	      smartSystem.loadImage();
	      //清空图片缓存的作用就是删除不存在的图片
	      smartSystem.clearImageCache();
	    }
	    else
	    {
	      cacheList = sp.getString("smartlist", "");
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
	    // This is sent on both branches, even when neither the server nor the cache gave a list.
	    // It is not sent if anything above throws, because the catch skips it.
	    smartSystem.ssMessage.sendEmptyMessage(1);
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace();
	  }
	}

}
