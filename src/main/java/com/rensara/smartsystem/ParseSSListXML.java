/*
 * SAX handler that turns the server's list XML into three lists: items under slist, items under
 * llist, and key/value config pairs from c elements. A v (view) or a (app) element opens an SSItem
 * in startElement, and endElement files it into the list chosen by the most recent section tag.
 * Nested m elements may rewrite the open item's jump target to a market link. Attributes on ret
 * and llist are written into static MbappComm fields as a side effect. The lists are created only
 * in startDocument, so the getters return null before a parse.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ParseSSListXML extends DefaultHandler
{
  private List<SSItem> mSSList = null;		//智能系统列表
  private List<SSItem> mSLList = null;		//智能系统精灵列表
  private List<ConfigItem> mConfigList = null;		//智能系统配置
  private SSItem mSSItem = null;
  private ConfigItem mConfigItem = null;
  private String preTag = null;
  private Context context = null;
  /**
   * Holds the tj attribute from ret and is copied into every item parsed after it. Items that come
   * before ret get "".
   */
  private String strTjUrl = "";
  /**
   * Set by the slist, llist and cnf start tags and never cleared, so it chooses the target list
   * until the next section tag.
   */
  private String strListType = "";

  //构造函数
  public ParseSSListXML(Context context)
  {
    this.context = context;
  }

  //取得解析完的档案列表
  public final List<SSItem> getSSList()
  {
    return mSSList;
  }
  public final List<SSItem> getSLList()
  {
    return mSLList;
  }
  public final List<ConfigItem> getConfigList()
  {
    return mConfigList;
  }

  //不加载外部实体
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
  {
    // Every external entity resolves to empty input, so DOCTYPE references never read files or
    // open the network.
    return new InputSource(new StringReader(""));
  }

  @Override
  public final void startDocument() throws SAXException
  {
    // New lists for each document, so a reused handler does not keep items from an earlier parse.
    mSSList = new ArrayList<SSItem>();
    mSLList = new ArrayList<SSItem>();
    mConfigList = new ArrayList<ConfigItem>();
  }

  @Override
  public final void endDocument() throws SAXException
  {
  }

  @Override
  public final void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
  {
    // Element and attribute names are compared case-insensitively, so "RET" and "ret" are handled
    // the same way.
    if(qName.equalsIgnoreCase("ret"))
    {
	for(int i=0; i < attr.getLength(); i++)
	{
          if(attr.getQName(i).equalsIgnoreCase("tj"))	//统计上报url
          {
	    strTjUrl = attr.getValue(attr.getQName(i));
	    // These are static fields, so the last parsed document overwrites the values for the whole
	    // process.
	    MbappComm.tjUrl = strTjUrl;
          }
          else if(attr.getQName(i).equalsIgnoreCase("ch"))	//当前渠道号
          {
	    MbappComm.tjChannel = attr.getValue(attr.getQName(i));
          }
          else if(attr.getQName(i).equalsIgnoreCase("n"))	//市场包名
          {
	    MbappComm.retMarketPackage = attr.getValue(attr.getQName(i));
          }
          else if(attr.getQName(i).equalsIgnoreCase("s"))	//市场协议
          {
	    MbappComm.retMarketProtocol = attr.getValue(attr.getQName(i));
          }
	}
    }
    else if(qName.equalsIgnoreCase("slist"))
    {
	strListType = "slist";
    }
    else if(qName.equalsIgnoreCase("llist"))	//精灵
    {
        strListType = "llist";
	for(int i=0; i < attr.getLength(); i++)
	{
          if(attr.getQName(i).equalsIgnoreCase("lpic"))	// 小图标（资源地址）
          {
	    MbappComm.spritePicUrl = attr.getValue(attr.getQName(i));
	    // The sprite picture name comes from getMD5 of its URL, the same scheme used for item
	    // pictures.
	    MbappComm.spritePicName = MbappComm.getMD5(MbappComm.spritePicUrl);
          }
          else if(attr.getQName(i).equalsIgnoreCase("ltype"))	// 精灵样式类型
          {
	    MbappComm.spriteType = attr.getValue(attr.getQName(i));
          }
          else if(attr.getQName(i).equalsIgnoreCase("stips"))	// 精灵提示
          {
	    MbappComm.spriteTips = attr.getValue(attr.getQName(i));
          }
	}
    }
    else if(qName.equalsIgnoreCase("cnf"))	// 配置信息
    {
        strListType = "cnf";
    }
    else if(qName.equalsIgnoreCase("v"))	// 视图项
    {
      // View items carry no package attribute and skip the install check that apps get.
      mSSItem = new SSItem();
      mSSItem.type = "view";
      for(int i=0; i < attr.getLength(); i++)	// 从attr去取得各个参数
      {
        if(attr.getQName(i).equalsIgnoreCase("id"))	//id
        {
     	  mSSItem.id = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("ptype"))	//分类
        {
          mSSItem.pType = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("name"))	//名字
        {
     	  mSSItem.name = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("desc"))		//描述
        {
     	  mSSItem.desc = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("jump"))		//跳转类型
        {
      	  mSSItem.jumpType = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("pic"))		//图片
        {
     	  mSSItem.picUrl = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("url"))		//链接地址
        {
     	  mSSItem.url = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("vs"))		//版本号
        {
     	  mSSItem.appVersion = attr.getValue(attr.getQName(i));
        }
      }
      mSSItem.tjUrl = strTjUrl;
      mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);
    }
    else if(qName.equalsIgnoreCase("a"))	// 应用
    {
      mSSItem = new SSItem();
      mSSItem.type = "app";
      for(int i=0; i < attr.getLength(); i++)	// 从attr去取得各个参数
      {
        if(attr.getQName(i).equalsIgnoreCase("id"))	//id
        {
     	  mSSItem.id = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("ptype"))	//分类
        {
          mSSItem.pType = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("name"))	//名字
        {
     	  mSSItem.name = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("desc"))		//描述
        {
     	  mSSItem.desc = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("jump"))		//跳转类型
        {
      	  mSSItem.jumpType = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("package"))		//包名
        {
	  mSSItem.packageName = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("pic"))		//图片
        {
     	  mSSItem.picUrl = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("url"))		//下载地址
        {
     	  mSSItem.url = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("vs"))		//版本号
        {
     	  mSSItem.appVersion = attr.getValue(attr.getQName(i));
        }
      }
      mSSItem.tjUrl = strTjUrl;
      // An app whose package is already installed is dropped by nulling mSSItem. endElement then
      // skips it, and any nested m elements are ignored.
      boolean isInstalled = MbappComm.isSetup(context, mSSItem.packageName);
      if(isInstalled)
      {
        mSSItem = null;
      }
      else
      {
        mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);
      }
    }
    else if(qName.equalsIgnoreCase("m"))	//市场
    {
	if(mSSItem != null)
	{
	  // jump must be a base-10 integer. A missing or non-numeric value makes parseInt throw, which
	  // aborts the whole parse, and renderList then empties all lists.
	  int jumpType = Integer.parseInt(mSSItem.jumpType, 10);
	  // 市场链接
	  if(jumpType != 4)
	  {
            String marketUrl = "";
	    String marketName = "";
	    String marketPackage = "";
	    for(int i=0; i < attr.getLength(); i++)	// 从attr去取得各个参数
	    {
              if(attr.getQName(i).equalsIgnoreCase("url"))	//链接
              {
     	        marketUrl = attr.getValue(attr.getQName(i));
              }
              else if(attr.getQName(i).equalsIgnoreCase("market"))	// 市场名称
              {
	        marketName = attr.getValue(attr.getQName(i));
              }
              else if(attr.getQName(i).equalsIgnoreCase("p"))	// 市场包名
              {
	        marketPackage = attr.getValue(attr.getQName(i));
              }
	    }
	    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	    marketIntent.setData(Uri.parse(marketUrl));
	    //只有市场能打开，且具有制定包名时才跳转
	    List<ResolveInfo> listGp = context.getPackageManager().queryIntentActivities(marketIntent, 0);
	    if(listGp.size() > 0)
	    {
	      // Without a p attribute any handler is enough and marketName is set to "list". With one,
	      // that package must also have a launch intent.
	      if(marketPackage.equals(""))
	      {
	        //使用列表处理
	        mSSItem.jumpType = "4";
	        mSSItem.url = marketUrl;
	        mSSItem.marketName = "list";
	      }
	      else
	      {
		//判断市场是否存在
	        Intent intentGp = context.getPackageManager().getLaunchIntentForPackage(marketPackage);
	        if (intentGp != null)
	        {
	          //使用链接跳转
	          mSSItem.jumpType = "4";
	          mSSItem.url = marketUrl;
	          mSSItem.marketName = marketName;
	          mSSItem.marketPackage = marketPackage;
	        }
	      }
	    }
          }
	}
    }
    else if(qName.equalsIgnoreCase("c"))	// 配置信息项
    {
      mConfigItem = new ConfigItem();
      for(int i=0; i < attr.getLength(); i++)	// 从attr去取得各个参数
      {
        if(attr.getQName(i).equalsIgnoreCase("k"))	//key
        {
          mConfigItem.key = attr.getValue(attr.getQName(i));
        }
        else if(attr.getQName(i).equalsIgnoreCase("v"))	// value
        {
          mConfigItem.value = attr.getValue(attr.getQName(i));
        }
      }
      // Config items are added immediately, whatever the current section. A missing k or v stays
      // as ConfigItem left it.
      mConfigList.add(mConfigItem);
    }
    preTag = qName;
  }

  @Override
  public final void endElement(String namespaceURI, String localName, String qName) throws SAXException
  {
    // Only v and a close an item. A null mSSItem, such as an installed app, adds nothing.
    if((qName.equalsIgnoreCase("v") || qName.equalsIgnoreCase("a")) && mSSItem != null)
    {
      // Items outside slist or llist, for example under cnf, are discarded.
      if(strListType.equals("slist"))
      {
        mSSList.add(mSSItem);
      }
      else if(strListType.equals("llist"))
      {
        mSLList.add(mSSItem);
      }
      mSSItem = null;
    }
    preTag = null;
  }

  @Override
  public final void characters(char[] ch, int start, int length) throws SAXException
  {
  }
}
