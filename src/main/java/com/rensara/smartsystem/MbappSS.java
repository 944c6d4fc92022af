/*
 * Process-wide singleton that holds the device parameters sent by the fetch threads and the lists
 * parsed from the server XML. renderList fills mSSList, mSLList and mConfigList through
 * ParseSSListXML. loadImage then makes sure every mSSList item has a picture: on disk under
 * PIC_PATH, or in memory when PIC_PATH is empty. clearImageCache removes files under PIC_PATH that
 * no current item names. The fields are written by worker threads, and ssMessage reports the last
 * request's status and duration.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class MbappSS
{
  private static MbappSS mbappSS = null;

  /**
   * Created lazily on the first call. The method is synchronized so that concurrent first callers
   * share one instance.
   */
  public static synchronized MbappSS getInstance()
  {
    if (mbappSS == null)
    {
      mbappSS = new MbappSS();
    }
    return mbappSS;
  }

  public Context sContext = null;
  public String PIC_PATH = "";
  private String PREFERENCE_FILE_NAME = "MbappSmartSystem";
  public String mPackageName = "";        //当前包名
  public String mVersionCode = "";        //当前包的版本
  public String mChannel = "";		//渠道号
  public String mLanguage = "";		//当前语言
  public String mCounty = "";		//当前国家
  private List<SSItem> mSSList = new ArrayList<SSItem>();		//智能系统列表
  List<SSItem> mSLList = new ArrayList<SSItem>();		//智能系统精灵列表
  List<ConfigItem> mConfigList = new ArrayList<ConfigItem>();		//智能系统配置
  /**
   * Maps picName to a decoded Bitmap. Only loadImage touches it, and only when PIC_PATH is empty.
   */
  private Hashtable mImageCache = new Hashtable();		//图片缓存
  HttpResult mHttpResult = new HttpResult();		//HTTP请求结果

  /**
   * A missing key returns "", so an absent key cannot be told apart from a stored empty value.
   */
  public final String getConfig(Context context, String key)
  {
    SharedPreferences sp = getSP(context);
    return sp.getString(key, "");
  }
  //解析列表
  public final void renderList(Context context, String tempList)
  {
    // An empty string leaves all three lists exactly as they were; they are not cleared.
    if (!tempList.equals(""))
    {
      StringReader stringReader = new StringReader(tempList);
      InputSource xmlInputSource = new InputSource(stringReader);
      try
      {
	SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	SAXParser saxParser = saxFactory.newSAXParser();
	ParseSSListXML parseXMLHandler = new ParseSSListXML(context);
	saxParser.parse(xmlInputSource, parseXMLHandler);
	// The handler creates new lists in startDocument, so each successful parse replaces the
	// previous contents rather than appending to them.
	mSSList = parseXMLHandler.getSSList();
	mSLList = parseXMLHandler.getSLList();
	mConfigList = parseXMLHandler.getConfigList();
      }
      catch (Exception e)
      {
	// On any parse failure all three lists become empty, so items from a partly parsed document
	// are never used.
	mSSList = new ArrayList<SSItem>();
	mSLList = new ArrayList<SSItem>();
	mConfigList = new ArrayList<ConfigItem>();
	e.printStackTrace();
      }
    }
  }
  //加载资源图片
  public final void loadImage()
  {
    if (!PIC_PATH.equals(""))
    {
      try
      {
	File storeDir = new File(PIC_PATH);
	if (!storeDir.exists())
	{
	  storeDir.mkdirs();
	}
	File imageFile;
	Bitmap picBitmap;
	for (int i = 0; i < mSSList.size(); i++)
	{
	  imageFile = new File(PIC_PATH + mSSList.get(i).picName);
	  // An existing file of length 0 counts as missing and is downloaded again.
	  if ((!imageFile.exists()) || (imageFile.length() <= 0))
	  {
	    try (InputStream in = new URL(mSSList.get(i).picUrl).openStream())
	    {
	      picBitmap = BitmapFactory.decodeStream(in);
	      if (picBitmap != null)
	      {
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile)))
		{
		  // Every picture is re-encoded as JPEG at quality 85, whatever its source format, and
		  // saved under picName rather than the URL.
		  picBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		  bos.flush();
		}
		catch (IOException e)
		{
		  imageFile.delete();	//删除写了一半的图片
		  // The rethrow lands in the per-item catch below, so one failed picture does not stop the
		  // loop.
		  throw e;
		}
		//释放bitmap占用的内存
		picBitmap.recycle();
		System.gc();
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	}
      }
      catch(Exception e)
      {
	e.printStackTrace();
      }
    }
    else
    {
      try
      {
	for (int i = 0; i < mSSList.size(); i++)
	{
	  // Entries are added but never removed; clearImageCache deletes only files and leaves this
	  // table as it is.
	  if (!mImageCache.containsKey(mSSList.get(i).picName))
	  {
	    try (InputStream in = new URL(mSSList.get(i).picUrl).openStream())
	    {
	      Bitmap picBitmap = BitmapFactory.decodeStream(in);
	      if (picBitmap != null)
	      {
		mImageCache.put(mSSList.get(i).picName, picBitmap);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	}
      }
      catch(Exception e)
      {
	e.printStackTrace();
      }
    }
  }
  //清空图片缓存
  public final void clearImageCache()
  {
    // Only the keys matter here: they are the set of picture names still in use.
    Hashtable imgNameHash = new Hashtable();
    for (int i = 0; i < mSSList.size(); i++)
    {
      imgNameHash.put(mSSList.get(i).picName, 1);
    }
    File storeDir = new File(PIC_PATH);
    if (storeDir.exists())
    {
      File[] files = storeDir.listFiles();
      for (File file: files)
      {
	// Directories are kept. Any regular file whose name is not a current picName is deleted,
	// including files that loadImage did not write.
	if ((file.isFile()) && (!imgNameHash.containsKey(file.getName())))
	{
	  file.delete();
	}
      }
    }
  }
  //应用列表入口
  public static void showGrid(Context context)
  {
    Intent intent = new Intent();
    intent.setClass(context, AppGridView.class);
    context.startActivity(intent);
  }
  public final SharedPreferences getSP(Context context)
  {
    return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
  }
  /**
   * Message 1 builds a fragment such as "&code=200&time=350" for a 350 ms request and reports it
   * with the prefix "initsdk". If the end time is earlier than the begin time, the reported time
   * is 0. Nothing is reported while sContext is null.
   */
  Handler ssMessage = new Handler()
  {
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				if(sContext != null)
				{
					String msgString = "&code=" + mHttpResult.statusCode;
					long loadTime = 0;
					if(mHttpResult.loadEndTime >= mHttpResult.loadBeginTime)
					{
						loadTime = mHttpResult.loadEndTime - mHttpResult.loadBeginTime;
					}
					msgString += "&time=" + loadTime;
					MbappComm.reportTypeTj(sContext, "initsdk" + msgString);
				}
				break;
		}
	}
  };

  /**
   * Press listener that finishes the given context. The context must be an Activity, or the cast
   * throws ClassCastException.
   */
  public static final class FinishOnPress implements SSButtonPressListener {

    //构造函数
    public FinishOnPress(MbappSS smartSystem, Context context) {
      this.smartSystem = smartSystem;
      this.context = context;
    }
    final MbappSS smartSystem;
    private final Context context;

    @Override
    public void onPress() {
      ((Activity) context).finish();
    }

  }
}
